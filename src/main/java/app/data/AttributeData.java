/*
 * Scans an array of Keyed items for a key, starting from a given index.
 */
package app.data;

/**
 * Lookups of keyed objects in arrays.
 */
public abstract class AttributeData {

    /**
     * Index of the first item at or after from whose key is key, or -1.
     */
    public static int indexOf(Keyed[] items, String key, int from) {
        for (int i = from; i < items.length; i++) {
            // Null slots are skipped, and a null key throws.
            if (items[i] != null && key.equals(items[i].getKey())) {
                return i;
            }
        }
        return -1;
    }
}
