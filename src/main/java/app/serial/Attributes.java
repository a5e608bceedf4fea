/*
 * Static helpers over a PropertyHolder: get turns any stored value into a string with toString,
 * and put stores the string exactly as given.
 */
package app.serial;

import props.PropertyHolder;

/**
 * Reads and writes string properties.
 */
public class Attributes {

    /** Returns the property as a string, or null when it is not set. */
    public static String get(PropertyHolder source, String key) {
        Object value = source.getProperty(key);
        return (value != null) ? value.toString() : null;
    }

    public static void put(PropertyHolder sink, String key, String value) {
        sink.setProperty(key, value);
    }
}
