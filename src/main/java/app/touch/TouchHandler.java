/*
 * A Touchable that is also told, through onTick, of the running level's state changes.
 */
package app.touch;

/**
 * Follows a running level: besides the Touchable checks, onTick reports each state change of the
 * level it listens to.
 */
public interface TouchHandler extends Touchable {

	void onTick(Object source, int state);
}
