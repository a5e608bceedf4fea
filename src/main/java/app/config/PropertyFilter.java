/*
 * Copies into an output list the items that are profiles whose property matches a value, and
 * counts the copies.
 */
package app.config;

import app.collection.EntityList;
import app.scene5.ProfileItem;

/**
 * Selects profiles by a property value.
 */
public abstract class PropertyFilter {

    /**
     * Adds to out every profile of items whose property key equals value; returns the number
     * added.
     */
    public static int filter(EntityList items, String key, Object value, EntityList out) {
        int added = 0;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            // value.equals is called first, so value must not be null, while an absent property
            // simply fails the test; items that are not ProfileItem are skipped.
            if (item instanceof ProfileItem && value.equals(((ProfileItem) item).getProperties().getValue(key))) {
                out.add(item);
                added++;
            }
        }
        return added;
    }
}
