/*
 * Holds one backend handle, given at construction and returned unchanged; there is no other state.
 */
package render3d;

/**
 * A display of the backend, wrapping the backend's own handle.
 */
public final class Game {

    private final Object handle;

    public Game(Object handle) {
        this.handle = handle;
    }

    public Object getHandle() {
        return handle;
    }
}
