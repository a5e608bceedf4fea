/*
 * An insertion sort that moves each entry left while comparing it with its left neighbour returns
 * code. Entries that compare equal never pass each other, which keeps the sort stable.
 */
package app.sort;

/**
 * Sorts a range of a SortTarget in place, stable.
 */
public final class IndexSort {

    private IndexSort() {
    }

    /**
     * Sorts entries offset to offset + length - 1 so that an entry goes before its neighbour when
     * compare gives code for the pair (1 sorts ascending, 2 descending).
     */
    public static void sort(int code, SortTarget target, int offset, int length) {
        for (int k = offset + 1; k < offset + length; k++) {
            // For example, with code 1 and values [3, 1, 2]: 1 is less than 3 and moves left, then
            // 2 is less than 3 and moves, giving [1, 2, 3].
            for (int j = k; j > offset && target.compare(j, j - 1) == code; j--) {
                target.swap(j, j - 1);
            }
        }
    }
}
