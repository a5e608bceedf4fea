/*
 * An insertion sort on a short array that calls target.swap for every neighbour exchange, so
 * parallel data kept by the target ends in the same order as the keys.
 */
package app.sorting;

/**
 * Sorts short keys in place and reports every swap to a Swappable.
 */
public final class IndexSorter {

    private IndexSorter() {
    }

    /**
     * Sorts the first count keys ascending. The sort is stable; each exchange of two neighbouring
     * keys is mirrored by target.swap on the same positions.
     */
    public static void sort(short[] keys, int count, Swappable target) {
        for (int i = 1; i < count; i++) {
            // The strict > leaves equal keys in place, which keeps the sort stable. count must not
            // exceed keys.length, and a count of 0 or 1 does nothing.
            for (int j = i; j > 0 && keys[j - 1] > keys[j]; j--) {
                short key = keys[j];
                keys[j] = keys[j - 1];
                keys[j - 1] = key;
                target.swap(j - 1, j);
            }
        }
    }
}
