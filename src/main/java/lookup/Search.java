/*
 * Scans an array of Labeled items by level id from a start index, skipping null slots; a start at
 * or past the end returns -1.
 */
package lookup;

import text.Labeled;

/**
 * Linear searches by level id.
 */
public final class Search {
    private Search() {
    }

    /**
     * Returns the index of the first item from start on whose level id is value, or -1.
     */
    public static int indexOf(Labeled[] items, int value, int start) {
        for (int i = start; i < items.length; i++) {
            if (items[i] != null && items[i].getLevelId() == value) {
                return i;
            }
        }
        return -1;
    }
}
