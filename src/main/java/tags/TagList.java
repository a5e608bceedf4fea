package tags;

/**
 * Strings looked up by an int tag.
 */
public interface TagList {

    /** The string under tag, or null when there is none. */
    String getString(int tag, int flags);
}
