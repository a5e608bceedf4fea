/*
 * Lets callers match an object by the string its getKey returns.
 */
package app.data;

/**
 * An object found by a string key.
 */
public interface Keyed {
    String getKey();
}
