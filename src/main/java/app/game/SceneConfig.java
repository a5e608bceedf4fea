/*
 * Carries a scene id and flags, fixed at construction, plus layout arguments that setLayoutData
 * can swap; the copy constructor and copy share the same SceneArgs object.
 */
package app.game;

import app.util.Box;
import ui.scene.SceneArgs;

public class SceneConfig extends Box {

	private final int sceneId;
	private final int sceneFlags;
	private SceneArgs layoutData;

	/**
	 * Defaults to id -1 and flags 0.
	 */
	public SceneConfig() {
		this(-1);
	}

	public SceneConfig(int id) {
		this(id, 0);
	}

	public SceneConfig(int id, int flags) {
		this(id, flags, null);
	}

	/**
	 * Null layout data is replaced by a new empty SceneArgs; setLayoutData called directly does no
	 * such replacement.
	 */
	public SceneConfig(int id, int flags, SceneArgs layoutData) {
		sceneId = id;
		sceneFlags = flags;
		setLayoutData(layoutData == null ? new SceneArgs() : layoutData);
	}

	public SceneConfig(SceneConfig config) {
		super(config);
		sceneId = config.sceneId;
		sceneFlags = config.sceneFlags;
		layoutData = config.layoutData;
	}

	@Override
	public Object copy() {
		return new SceneConfig(this);
	}

	public final int getId() {
		return sceneId;
	}

	public final int getFlags() {
		return sceneFlags;
	}

	public final SceneArgs getLayoutData() {
		return layoutData;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public SceneConfig setLayoutData(SceneArgs data) {
		layoutData = data;
		return this;
	}

}
