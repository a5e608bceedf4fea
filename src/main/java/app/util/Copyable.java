/*
 * Declares copy, which returns a duplicate of the implementing object.
 */
package app.util;

public interface Copyable {
    Object copy();
}
