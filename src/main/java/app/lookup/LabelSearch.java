/*
 * Runs the same linear search over an array and over an EntityList; passing a found index plus one
 * as from continues to the next match.
 */
package app.lookup;

import app.collection.EntityList;
import app.xml.XmlData;

/**
 * Finds XML elements by label.
 */
public class LabelSearch {

    /** Returns the index of the first element at or after from with the label, or -1. */
    public static int findInArray(XmlData[] items, String label, int from) {
        for (int i = from; i < items.length; i++) {
            // Null entries are skipped, and equals is called on label, so label itself must not be
            // null.
            if ((items[i] != null) && label.equals(items[i].getLabel())) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the index of the first element at or after from with the label, or -1. */
    public static int findInList(EntityList items, String label, int from) {
        // The size is read once, before the loop starts.
        for (int i = from, count = items.size(); i < count; i++) {
            XmlData item = (XmlData)items.get(i);
            if ((item != null) && label.equals(item.getLabel())) {
                return i;
            }
        }
        return -1;
    }
}
