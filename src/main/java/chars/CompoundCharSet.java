/*
 * Joins CharSet parts into one index space, with the first part's characters first; indexOf is the
 * inherited linear scan.
 */
package chars;

/**
 * The characters of several sets, one set after the other.
 */
public class CompoundCharSet extends CharSet {

    private final CharSet[] parts;

    public CompoundCharSet(CharSet[] parts) {
        this.parts = parts;
    }

    @Override
    public int size() {
        int total = 0;
        for (CharSet part : parts) total += part.size();
        return total;
    }

    @Override
    public char charAt(int index) {
        // Walks the parts, subtracting each size in turn: with parts of 26 and 10, index 30
        // becomes index 4 of the second part.
        for (CharSet part : parts) {
            if (index < part.size()) return part.charAt(index);
            index -= part.size();
        }
        throw new IndexOutOfBoundsException();
    }
}
