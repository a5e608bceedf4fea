/*
 * A single callback through which editor lists send commands back to the scene.
 */
package handler;

/**
 * Receives the commands an editor list sends to the scene that opened it: the source, the action
 * type and value, and the item data.
 */
public interface EventHandler {

	void onCommand(Object source, int type, int value, Object data);
}
