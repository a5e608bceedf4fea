/*
 * Holds a font, a text and a trigger layer; as a touch listener, it opens the text as an address
 * when its node enters that layer.
 */
package app.labels;

import app.scene3.SceneNode;
import app.touch.TouchEvent;
import app.touch.Touchable;
import font.render.Color;

/**
 * Binds a text to a widget: a link button carries its address this way, and the address is opened
 * when the widget reaches the trigger layer (2 for a press).
 */
public class LabelBinding implements Touchable {

	private final Color font;
	private final String text;
	private final int triggerLayer;

	public LabelBinding(Color font, String text, int triggerLayer) {
		this.font = font;
		this.text = text;
		this.triggerLayer = triggerLayer;
	}

	public final Color getFont() {
		return font;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Opens the text as an address when the node moves from another layer to the trigger layer.
	 */
	@Override
	public void onTouch(TouchEvent event, int previousLayer, int layer) {
		// Fires only on the change into the trigger layer, not while the node stays there; the
		// event must itself be a SceneNode and the text must be non-null, and the address is
		// opened through the context of the node's parent.
		if (layer == triggerLayer && previousLayer != layer && event instanceof SceneNode && text != null) {
			((SceneNode) event).getParent().getContext().openUrl(text);
		}
	}

	/**
	 * A label never holds a node back from changing layer.
	 */
	@Override
	public boolean canInteract(TouchEvent event, int previousLayer, int layer) {
		// Always true, so the binding never blocks a layer change.
		return true;
	}
}
