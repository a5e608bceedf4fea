package app.touch;

/**
 * Marks the source handed to a Touchable; scene nodes are touch-event sources.
 */
public interface TouchEvent {
}
