/*
 * Scans arrays of KeyedEntry linearly, comparing key and level with a wildcard rule.
 */
package data;

/**
 * Searches keyed entries for an object key.
 */
public final class RangeSearch {
    private RangeSearch() {
    }

    /**
     * Returns the index in [start, end) of the first entry with key and level, or -1. -2 on either
     * side of a comparison matches any value, as in draw lists.
     */
    public static int indexInRange(KeyedEntry[] entries, int start, int end, int key, int level) {
        for (int i = start; i < end; i++) {
            KeyedEntry entry = entries[i];
            // Null slots are skipped. A search with key -2 and level 5 finds the first non-null
            // entry whose level is 5 or -2, whatever its key.
            if (entry != null && matches(entry.getKey(), key) && matches(entry.getLevel(), level)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean matches(int a, int b) {
        return a == b || a == -2 || b == -2;
    }
}
