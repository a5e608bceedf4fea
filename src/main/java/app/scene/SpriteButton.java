/*
 * An abstract animated view whose subclasses supply the sprite that shows the button's state; the
 * constructor passes its arguments to AnimatedView unchanged.
 */
package app.scene;

import gui.element.Sprite;
import ui.scene.AnimatedView;
import ui.scene.SceneController;
import ui.scene.ViewParams;

/**
 * A button that shows its state with a sprite.
 */
public abstract class SpriteButton extends AnimatedView {

	protected SpriteButton(SceneController controller, int kind, int layer, ViewParams params) {
		super(controller, kind, layer, params);
	}

	/**
	 * The state sprite, or null when the button has none.
	 */
	public abstract Sprite getSprite();
}
