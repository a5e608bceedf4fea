/*
 * Adds to the entity list a search for the first KeyedEntry whose key equals type and whose level
 * equals id.
 */
package app.draw;

import app.collection.EntityList;

/**
 * The listeners that a factory hands out to be registered with.
 */
public class ListenerList extends EntityList {

    /**
     * The first registered entry keyed (type, id), such as the settings of one object type and
     * subtype, or null. Entries that carry no key are skipped.
     */
    public Object lookup(int type, int id) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Object entry = get(i);
            // Both tests are int equality; an entry that matches only one of them is passed over.
            if (entry instanceof data.KeyedEntry && ((data.KeyedEntry) entry).getKey() == type
                    && ((data.KeyedEntry) entry).getLevel() == id) {
                return entry;
            }
        }
        return null;
    }
}
