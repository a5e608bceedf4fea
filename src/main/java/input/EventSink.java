/*
 * Callers check acceptsEvent first and call dispatch only with an event it accepted.
 */
package input;

import app.event.GameEvent;

/**
 * Something events are dispatched to once it has accepted them.
 */
public interface EventSink {

    boolean acceptsEvent(GameEvent event);

    void dispatch(GameEvent event);
}
