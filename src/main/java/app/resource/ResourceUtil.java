/*
 * Linear scans of a bank's slot list that skip null entries, plus the mapping of any type to the
 * byte-store type.
 */
package app.resource;

import app.collection.EntityList;

/**
 * Lookups over a bank's slot list, whose entries may be null after a release.
 */
abstract class ResourceUtil {

    /**
     * Index of the first slot at or after start whose name is name, or -1.
     */
    static int indexOfName(EntityList slots, String name, int start) {
        int count = slots.size();
        // start lets a caller resume after an earlier match; a start at or past the size gives -1
        // without reading.
        for (int i = start; i < count; i++) {
            ResourceSlot slot = (ResourceSlot) slots.get(i);
            if (slot != null && slot.name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the slot holding value (by identity), or -1.
     */
    static int indexOfValue(EntityList slots, Object value) {
        int count = slots.size();
        for (int i = 0; i < count; i++) {
            ResourceSlot slot = (ResourceSlot) slots.get(i);
            // Compared with ==, so an equal but distinct object is not found.
            if (slot != null && slot.value == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The type whose loader reads and writes the stored bytes of a resource of the given type.
     * Every typed resource is kept as bytes by the loader of type 0 (files, assets or cloud).
     */
    static int sourceType(int type) {
        // Every type maps to 0, whatever is passed in.
        return 0;
    }
}
