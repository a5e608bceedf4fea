/*
 * Exposes the two ints that RangeSearch matches entries on.
 */
package data;

/**
 * An entry found by the int pair (key, level), for example an object type and its subtype.
 */
public interface KeyedEntry {
    int getKey();

    int getLevel();
}
