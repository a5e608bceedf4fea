/*
 * Wraps Orderable.compareTo so that every result fits the codes 0, 1 or 2.
 */
package app.core;

import app.util.Orderable;

/**
 * The order of two objects with the codes of Orderable: 0 equal, 1 less, 2 greater. Objects
 * that are not Orderable compare as equal.
 */
public final class ObjectOrder {

    private ObjectOrder() {
    }

    public static int compare(Object first, Object second) {
        // A first object that is not Orderable, or a null second object, gives 0 without calling
        // compareTo.
        if (first instanceof Orderable && second != null) {
            int result = ((Orderable) first).compareTo(second);
            // A result of -1 is reported as 0.
            return result == -1 ? 0 : result;
        }
        return 0;
    }
}
