/*
 * Extends GameEvent with a pointer reference and a float extra value; getTracker is an alias that
 * returns the same pointer.
 */
package input;

import app.event.GameEvent;

/**
 * A pointer event: besides its type and time, the pointer it concerns and an extra value (the
 * amount of a zoom gesture).
 */
public class QueuedEvent extends GameEvent {
	private Pointer pointer;
	private float extra;

	public final Pointer getPointer() {
		return pointer;
	}

	/** The same as getPointer: the pointer tracks the motion. */
	public final Pointer getTracker() {
		return pointer;
	}

	public void setPointer(Pointer pointer) {
		this.pointer = pointer;
	}

	public final float getExtra() {
		return extra;
	}

	public void setExtra(float extra) {
		this.extra = extra;
	}

	@Override
	public void reset() {
		super.reset();
		// reset also drops the pointer reference and zeroes the extra value.
		pointer = null;
		extra = 0;
	}
}
