/*
 * A single callback that receives each event together with the controller node dispatching it.
 */
package input;

import app.event.GameEvent;
import ui.scene2.SceneNode;

/**
 * Sees each event a controller node dispatches before the node's inner node does.
 */
public interface InputEventListener {

	void onEvent(GameEvent event, SceneNode node);
}
