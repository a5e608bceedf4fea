/*
 * Finds the least measure of an array of items at one input value, passing that same value to
 * every item.
 */
package app.algo;

import app.layout.Measurable;

/**
 * Reductions over arrays of measurable items.
 */
public final class IndexMath {

    private IndexMath() {
    }

    /**
     * The smallest measure(value) of the non-null items, or Integer.MAX_VALUE when there is none.
     */
    public static int minAt(Measurable[] items, int value) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < items.length; i++) {
            Measurable item = items[i];
            // Null slots are skipped, not counted, so an array of only nulls gives the same result
            // as an empty one.
            if (item != null) {
                int m = item.measure(value);
                if (m < min) {
                    min = m;
                }
            }
        }
        return min;
    }
}
