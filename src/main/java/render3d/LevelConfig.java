/*
 * Holds one backend handle, given at construction and returned unchanged; the wrapper adds no
 * other state.
 */
package render3d;

/**
 * A rendering context of the backend, wrapping the backend's own handle.
 */
public final class LevelConfig {

    private final Object handle;

    public LevelConfig(Object handle) {
        this.handle = handle;
    }

    public Object getHandle() {
        return handle;
    }
}
