/*
 * Notified with the outgoing and incoming containers when one replaces another.
 */
package ui.scene;

import app.scene3.Container;

public interface ReplaceListener {

	public abstract void onReplaced(Container oldChild, Container newChild);
}
