/*
 * Searches an EntityList linearly from a start index, casting each entry to Named. Null entries
 * are skipped, a null list or null name returns null without scanning, and an entry that is not
 * Named throws ClassCastException.
 */
package n3;

import app.collection.EntityList;
import app.meta.Named;

/**
 * Finds named entries in lists.
 */
public final class KeyedLists {
    private KeyedLists() {
    }

    /**
     * Returns the first entry from start on whose name equals name, or null. A null list holds
     * nothing.
     */
    public static Named find(EntityList list, String name, int start) {
        if (list != null && name != null) {
            int count = list.size();
            for (int i = start; i < count; i++) {
                Named entry = (Named) list.get(i);
                if (entry != null && name.equals(entry.getName())) {
                    return entry;
                }
            }
        }
        return null;
    }
}
