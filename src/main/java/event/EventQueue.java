/*
 * Buffers GameEvents in a growing array and delivers them to a listener list that holds no
 * duplicates. dispatch copies and empties the queue before calling any listener, so a handler may
 * post events without touching the ones being delivered.
 */
package event;

import java.util.Arrays;

import app.event.GameEvent;

/**
 * Holds posted events until dispatch hands them, oldest first, to every listener in the order
 * the listeners were added. Events posted while dispatching wait for the next dispatch.
 */
public class EventQueue {
	private GameEvent[] events;
	private int count;
	private GameEventListener[] listeners = new GameEventListener[2];
	private int listenerCount;

	public EventQueue(int capacity) {
		// At least one slot is made, because growth doubles the length and a length of 0 would
		// stay 0.
		events = new GameEvent[Math.max(capacity, 1)];
	}

	public void addListener(GameEventListener listener) {
		for (int i = 0; i < listenerCount; i++) {
			// Adding the same listener again, compared by identity, does nothing.
			if (listeners[i] == listener) {
				return;
			}
		}
		if (listenerCount == listeners.length) {
			GameEventListener[] grown = new GameEventListener[listenerCount * 2];
			System.arraycopy(listeners, 0, grown, 0, listenerCount);
			listeners = grown;
		}
		listeners[listenerCount++] = listener;
	}

	public void post(GameEvent event) {
		if (count == events.length) {
			GameEvent[] grown = new GameEvent[count * 2];
			System.arraycopy(events, 0, grown, 0, count);
			events = grown;
		}
		events[count++] = event;
	}

	public void dispatch() {
		int n = count;
		if (n == 0) {
			return;
		}
		GameEvent[] pending = new GameEvent[n];
		System.arraycopy(events, 0, pending, 0, n);
		// The slots are nulled so the array does not keep delivered events reachable.
		Arrays.fill(events, 0, n, null);
		count = 0;
		for (int e = 0; e < n; e++) {
			for (int i = 0; i < listenerCount; i++) {
				listeners[i].handleEvent(pending[e]);
			}
		}
	}
}
