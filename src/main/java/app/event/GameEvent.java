/*
 * A mutable event: handlers read type and time, and consume records who took the event so routing
 * can stop there.
 */
package app.event;

/**
 * An event routed through the scene. type selects the kind (1, 2 and 4 are keys, 16 to 1024
 * pointer phases, 8192 motion, 16384 sensors); once a handler consumes it, the nodes still to be
 * visited skip it.
 */
public class GameEvent {
	public int type;
	public long time;
	/** Set by consume; routing stops at the first consumer. */
	public boolean consumed;
	/** The object that consumed the event, or null. */
	public Object target;

	/**
	 * Marks the event handled by target.
	 */
	public void consume(Object target) {
		this.target = target;
		this.consumed = true;
	}

	/**
	 * Clears the event so it can be posted again.
	 */
	public void reset() {
		// All four fields return to their start values, so a reused event carries nothing over
		// from its last post.
		type = 0;
		time = 0;
		consumed = false;
		target = null;
	}
}
