package h5;

/**
 * Marks a scene that may stay open while a list view editor opens over it.
 */
public interface RenderListener {
}
