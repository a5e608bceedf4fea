/*
 * Scene arguments that add a level and an array of sprite frames to the bundle. Every constructor
 * fixes kind at 1, and copies share the frame array.
 */
package ui.scene;

import app.game.SceneRequest;
import gui.element.SpriteFrame;

public class SceneItemArgs extends SceneArgs {
	public final int kind;

	public final int level;

	private final SpriteFrame[] items;

	public SceneItemArgs(int level, SceneRequest bundle, SpriteFrame[] items) {
		this.kind = 1;
		// The bundle is kept by reference, unlike SceneBase.setBundle, which stores a copy.
		withBundle(bundle);
		this.level = level;
		this.items = items;
	}

	public SceneItemArgs(int level, SceneRequest bundle, String[] names) {
		this(level, bundle, SpriteFrame.fromNames(names));
	}

	public SceneItemArgs(SceneItemArgs other) {
		super(other);
		this.kind = 1;
		this.level = other.level;
		this.items = other.items;
	}

	public SceneItemArgs(SceneItemArgs other, SpriteFrame[] subset) {
		// Takes the level and bundle from other together with the given frames, but not other's
		// Box value.
		this(other.level, other.getBundle(), subset);
	}

	@Override
	public Object copy() {
		return new SceneItemArgs(this);
	}

	public final SpriteFrame getItem(int index) {
		return items[index];
	}

	public final SpriteFrame[] getItems() {
		return items;
	}

	public final int getItemCount() {
		return items.length;
	}
}
