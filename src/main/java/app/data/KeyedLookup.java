/*
 * Searches an entity list linearly and returns the first keyed element, from a start index on,
 * whose key matches.
 */
package app.data;

import app.collection.EntityList;

/**
 * Finds keyed objects in lists.
 */
public class KeyedLookup {

    /**
     * Returns the first element at or after index from whose key equals the given key, or null.
     */
    public static Keyed find(EntityList list, String key, int from) {
        final int count = list.size();
        for (int i = from; i < count; i++) {
            Keyed item = (Keyed)list.get(i);
            // key.equals runs on the given key, so the key must not be null; null elements are
            // skipped.
            if (item != null && key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }
}
