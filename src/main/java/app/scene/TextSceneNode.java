/*
 * A slot pair that builds no child nodes: createChild always returns null, so only the text part
 * shows. A layout given at construction is applied once through onEvent.
 */
package app.scene;

import app.scene3.SceneNode;
import app.util.Box;
import gui.element.ListenerGroup;

/**
 * Content slot 524/4: only the text of a slot pair, without the image.
 */
public class TextSceneNode extends SlotPairNode {

	public TextSceneNode(HomeScene context, int kind, int subKind, ListenerGroup layout) {
		super(context, kind, subKind);
		// A null layout skips this step, leaving the node as SlotPairNode set it up.
		if (layout != null) {
			this.onEvent(layout, null);
		}
	}

	@Override
	protected SceneNode createChild(ListenerGroup newChild, Box params) {
		return null;
	}
}
