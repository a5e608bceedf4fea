package gui.element;

/**
 * Something that can hand an image of itself for sharing.
 */
public interface ElementHost {

    /** Takes the snapshot image to share; it may be null. */
    void prepareSnapshot(Texture snapshot);
}
