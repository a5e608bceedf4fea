/*
 * Declares isEqualTo, which compares this object with another Equatable.
 */
package app.util;

public interface Equatable {
    boolean isEqualTo(Equatable value);
}
