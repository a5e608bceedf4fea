/*
 * Carries a scene's creation argument as a Box value plus an optional SceneRequest bundle. Copies
 * share the bundle reference, and orEmpty turns null into an empty instance.
 */
package ui.scene;

import app.game.SceneRequest;
import app.util.Box;

public class SceneArgs extends Box {
	private SceneRequest bundle;

	public SceneArgs() {
	}

	public SceneArgs(SceneArgs other) {
		super(other);
		bundle = other.bundle;
	}

	public static SceneArgs of(Object value) {
		SceneArgs c = new SceneArgs();
		c.value = value;
		return c;
	}

	public static SceneArgs orEmpty(SceneArgs args) {
		return args == null ? new SceneArgs() : args;
	}

	@Override
	public Object copy() {
		return new SceneArgs(this);
	}

	public final SceneRequest getBundle() {
		return bundle;
	}

	/**
	 * Sets the bundle in place and returns this so calls can be chained.
	 */
	public SceneArgs withBundle(SceneRequest bundle) {
		this.bundle = bundle;
		return this;
	}
}
