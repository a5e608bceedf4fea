/*
 * Declares destroy, which tears down the implementing object.
 */
package app.util;

public interface Destroyable {
    void destroy();
}
