/*
 * Declares one getter for any object that can report a name.
 */
package app.meta;

/**
 * Something with a name, or null.
 */
public interface Named {

    String getName();
}
