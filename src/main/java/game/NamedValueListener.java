package game;

import app.scene5.Connectable;

/**
 * Called with a NamedValue and an int; reset is signalled separately through onReset.
 */
public interface NamedValueListener extends Connectable {
	public void onReset();

	public void onValueChanged(NamedValue p, int val);

	/**
	 * Signals the reset, the same as onReset.
	 */
	default void dispatch() {
		onReset();
	}
}
