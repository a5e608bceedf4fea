/*
 * Abstracts a graphics backend behind EGL-shaped calls, wrapping handles in Game (display),
 * RenderState (configuration), LevelConfig (context) and Material (surface). Calls follow the EGL
 * order: initialize, createDevice, queryFormats, choose a configuration with queryCount or
 * selectFirst, create a context and a window surface, make them current with updateState, present
 * with sync, then release both and call destroyContext.
 */
package render3d;

/**
 * The platform backend of a BaseRenderer: displays, configurations, contexts and surfaces, in the
 * shape of the EGL calls.
 */
public abstract class AttributeData {

    /**
     * Called once, from the renderer's constructor.
     */
    public abstract void initialize();

    /**
     * Returns the default display.
     */
    public abstract Game createDevice();

    /**
     * Initializes the display; version receives the major and minor version.
     */
    public abstract boolean queryFormats(Game device, int[] version);

    /**
     * Reads up to size configurations into configs (or only their number, with a null array) and
     * the number found into count[0].
     */
    public abstract boolean queryCount(Game device, RenderState[] configs, int size, int[] count);

    /**
     * Chooses up to size configurations matching the attribute list into configs, with the number
     * found in count[0].
     */
    public abstract boolean selectFirst(Game device, int[] attributes, RenderState[] configs, int size, int[] count);

    /**
     * The attribute list used when no configuration matches the renderer's own.
     */
    public abstract int[] defaultConfigs();

    /**
     * attributes is whatever list the backend expects; in EglBackend a failure returns null rather
     * than throwing.
     */
    public abstract Material createSurfaceImpl(Game device, RenderState config, Object window, Object attributes);

    /**
     * share is the context whose objects the new one shares; getDefaultDevice gives the value for
     * sharing nothing.
     */
    public abstract LevelConfig createOutput(Game device, RenderState config, LevelConfig share, int[] attributes);

    public abstract boolean releaseOutput(Game device, LevelConfig output);

    public abstract boolean releaseSurfaceImpl(Game device, Material surface);

    /**
     * Releases the display and everything made on it.
     */
    public abstract boolean destroyContext(Game device);

    /**
     * Makes the output current with the given draw and read surfaces.
     */
    public abstract boolean updateState(Game device, Material draw, Material read, LevelConfig output);

    /**
     * Presents the surface.
     */
    public abstract boolean sync(Game device, Material surface);

    /**
     * The "no context" value.
     */
    public abstract LevelConfig getDefaultDevice();

    /**
     * The "no surface" value.
     */
    public abstract Material getDefaultTarget();

    /**
     * Each call makes a new wrapper, so two wrappers of one handle are distinct objects; the same
     * holds for the other three.
     */
    public Game toGame(Object handle) {
        return new Game(handle);
    }

    public RenderState toRenderState(Object handle) {
        return new RenderState(handle);
    }

    public LevelConfig toLevel(Object handle) {
        return new LevelConfig(handle);
    }

    public Material toMaterial(Object handle) {
        return new Material(handle);
    }
}
