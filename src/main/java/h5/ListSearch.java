/*
 * A static linear search over an EntityList whose items are KeyedEntry objects.
 */
package h5;

import app.collection.EntityList;
import data.KeyedEntry;

/**
 * Finds keyed entries in lists.
 */
public final class ListSearch {
    private ListSearch() {
    }

    /**
     * Returns the index of the first entry with key x, and with level y when matchLevel is true,
     * or -1.
     */
    public static int find(EntityList list, boolean matchLevel, int x, int y) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            KeyedEntry entry = (KeyedEntry) list.get(i);
            // Null entries are skipped; when matchLevel is false, y is ignored and the first entry
            // with key x wins.
            if (entry != null && entry.getKey() == x && (!matchLevel || entry.getLevel() == y)) {
                return i;
            }
        }
        return -1;
    }
}
