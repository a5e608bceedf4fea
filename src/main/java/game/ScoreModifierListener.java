package game;

import app.scene5.Connectable;

/**
 * Receives the capped value from ThresholdModifier and returns the value actually kept.
 */
public interface ScoreModifierListener extends Connectable {
	public void reset();

	public int modify(ScoreModifier mod, int counter, int currentVal);

	/**
	 * Resets the listener, the same as reset.
	 */
	default void flush() {
		reset();
	}
}
