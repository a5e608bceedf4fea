package input;

import app.event.GameEvent;
import event.GameEventListener;

/**
 * Takes the events of a scene: each one first before the scene's nodes see it, then after.
 */
public interface PointerHandler extends GameEventListener {

    /** Sees an event before the nodes of the scene. */
    void preHandleEvent(GameEvent event);
}
