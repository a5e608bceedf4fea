/*
 * Searches a list of BaseAction items in order for the first one whose selected int matches a key.
 */
package app.core;

import app.action.BaseAction;
import app.collection.EntityList;

/**
 * Lookups in lists of cached objects keyed by one of their ints.
 */
public class CacheUtil {

    /**
     * The first BaseAction in items whose chosen int equals key, or null. field picks the int:
     * 1 the flags, 2 the subtype, 3 the type.
     */
    public static Object findByKey(EntityList items, int key, int field) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            // Every item is cast, so an item that is not a BaseAction throws ClassCastException.
            BaseAction item = (BaseAction) items.get(i);
            // Any field other than 1 or 2, not only 3, selects the type.
            int value = field == 1 ? item.getFlags() : field == 2 ? item.getSubtype() : item.getType();
            if (value == key) {
                return item;
            }
        }
        return null;
    }
}
