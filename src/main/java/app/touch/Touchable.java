/*
 * Listener on node state changes: canInteract can veto a change, and onTouch reports one that was
 * made.
 */
package app.touch;

/**
 * Follows the state (layer) changes of the nodes it is attached to. canInteract may veto a
 * change; onTouch reports one that was made.
 */
public interface Touchable {

	boolean canInteract(TouchEvent source, int oldState, int newState);

	void onTouch(TouchEvent source, int oldState, int newState);
}
