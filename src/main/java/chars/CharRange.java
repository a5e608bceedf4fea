/*
 * Represents a contiguous run of characters by its two ends and computes size, characters and
 * indices by arithmetic instead of storing them.
 */
package chars;

/**
 * The characters from first to last, both included.
 */
public class CharRange extends CharSet {

    private final char first;
    private final char last;

    public CharRange(char first, char last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public int size() {
        // 'a' to 'z' gives 26; a last below first gives 0 or less.
        return last - first + 1;
    }

    @Override
    public char charAt(int index) {
        return (char) (first + index);
    }

    @Override
    public int indexOf(char c) {
        return c >= first && c <= last ? c - first : -1;
    }
}
