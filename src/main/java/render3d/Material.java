/*
 * Holds one backend handle, given at construction and returned unchanged; the wrapper adds no
 * other state.
 */
package render3d;

/**
 * A drawing surface of the backend, wrapping the backend's own handle.
 */
public final class Material {

    private final Object handle;

    public Material(Object handle) {
        this.handle = handle;
    }

    public Object getHandle() {
        return handle;
    }
}
