/*
 * Defines the callback that an EventQueue calls once for each event and listener.
 */
package event;

import app.event.GameEvent;

/**
 * Receives the events an EventQueue dispatches.
 */
public interface GameEventListener {

	void handleEvent(GameEvent event);
}
