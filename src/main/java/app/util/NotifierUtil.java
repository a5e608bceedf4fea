/*
 * Sends an int to each listener in a list; every element must be an IntListener, or the cast
 * throws ClassCastException.
 */
package app.util;

import app.collection.EntityList;

public class NotifierUtil {

    public static void notifyAll(EntityList listeners, int value) {
        final int total = listeners.size();
        for (int i = 0; i < total; ++i) {
            ((IntListener)listeners.get(i)).onValue(value);
        }
    }
}
