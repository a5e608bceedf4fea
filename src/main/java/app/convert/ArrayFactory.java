/*
 * Maps booleans to 1 and 0 and back, treating any non-zero int as true.
 */
package app.convert;

/**
 * Converts between booleans and the ints settings store them as.
 */
public class ArrayFactory {

    /** Zero is false, anything else true. */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    public static int fromBoolean(boolean value) {
        return value ? 1 : 0;
    }
}
