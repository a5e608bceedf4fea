/*
 * Holds one backend handle, given at construction and returned unchanged; the wrapper adds no
 * other state.
 */
package render3d;

/**
 * A frame buffer configuration of the backend, wrapping the backend's own handle.
 */
public final class RenderState {

    private final Object handle;

    public RenderState(Object handle) {
        this.handle = handle;
    }

    public Object getHandle() {
        return handle;
    }
}
