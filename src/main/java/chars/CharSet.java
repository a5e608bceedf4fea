/*
 * Defines a character set through size and charAt; the base indexOf does a linear scan, which
 * subclasses may replace.
 */
package chars;

/**
 * An ordered set of characters, read by index.
 */
public abstract class CharSet {

    public abstract int size();

    public abstract char charAt(int index);

    /** The index of c in this set, or -1. */
    public int indexOf(char c) {
        // Returns the first matching index, so a repeated character is found at its first place.
        for (int i = 0; i < size(); i++) {
            if (charAt(i) == c) return i;
        }
        return -1;
    }
}
