/*
 * Implements the backend with the javax.microedition EGL10 interface. Each method unwraps its
 * Game, RenderState, LevelConfig or Material to the EGL handle inside, calls the matching EGL
 * function, and returns its boolean or wraps its result; creation failures come back as null.
 * initialize must run first, since it fetches the EGL instance that every other call uses.
 */
package render3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The backend over EGL 1.0 (javax.microedition.khronos.egl), for OpenGL ES 2 contexts.
 */
public class EglBackend extends AttributeData {

    /**
     * EGL_RENDERABLE_TYPE value of OpenGL ES 2 configurations.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /**
     * RGB 565 with a 16-bit depth buffer, renderable with OpenGL ES 2.
     */
    private static final int[] DEFAULT_CONFIG = {
        EGL10.EGL_RED_SIZE, 5,
        EGL10.EGL_GREEN_SIZE, 6,
        EGL10.EGL_BLUE_SIZE, 5,
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        EGL10.EGL_NONE
    };

    /**
     * Null until initialize runs; any call before then throws NullPointerException.
     */
    private EGL10 egl;
    /**
     * The sentinels are wrapped once, so getDefaultDevice and getDefaultTarget always return the
     * same objects.
     */
    private final LevelConfig noContext = new LevelConfig(EGL10.EGL_NO_CONTEXT);
    private final Material noSurface = new Material(EGL10.EGL_NO_SURFACE);

    @Override
    public void initialize() {
        egl = (EGL10) EGLContext.getEGL();
    }

    @Override
    public Game createDevice() {
        // The display is not initialized yet; queryFormats must run before configurations or
        // contexts are requested.
        return new Game(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
    }

    @Override
    public boolean queryFormats(Game device, int[] version) {
        // EGL writes the major and minor version into the first two slots of version.
        return egl.eglInitialize(display(device), version);
    }

    @Override
    public boolean queryCount(Game device, RenderState[] configs, int size, int[] count) {
        // A null configs array passes null to EGL, which then only reports the number of
        // configurations in count[0].
        EGLConfig[] found = configs == null ? null : new EGLConfig[size];
        boolean ok = egl.eglGetConfigs(display(device), found, size, count);
        wrapConfigs(found, configs, count);
        return ok;
    }

    @Override
    public boolean selectFirst(Game device, int[] attributes, RenderState[] configs, int size, int[] count) {
        EGLConfig[] found = configs == null ? null : new EGLConfig[size];
        boolean ok = egl.eglChooseConfig(display(device), attributes, found, size, count);
        wrapConfigs(found, configs, count);
        return ok;
    }

    private static void wrapConfigs(EGLConfig[] found, RenderState[] configs, int[] count) {
        if (found != null) {
            // Bounding by the array length guards against a count larger than the requested size;
            // entries of configs past n are left as they were.
            int n = Math.min(count[0], found.length);
            for (int i = 0; i < n; i++) {
                configs[i] = new RenderState(found[i]);
            }
        }
    }

    @Override
    public int[] defaultConfigs() {
        // Returns a copy, so a caller editing the list cannot change the shared default.
        return DEFAULT_CONFIG.clone();
    }

    @Override
    public Material createSurfaceImpl(Game device, RenderState config, Object window, Object attributes) {
        // attributes must be an int array or null, and the config handle must be an EGLConfig;
        // anything else throws ClassCastException.
        EGLSurface surface = egl.eglCreateWindowSurface(display(device), (EGLConfig) config.getHandle(), window, (int[]) attributes);
        // Both a null result and EGL_NO_SURFACE count as failure and come back as null.
        return surface == null || surface == EGL10.EGL_NO_SURFACE ? null : new Material(surface);
    }

    @Override
    public LevelConfig createOutput(Game device, RenderState config, LevelConfig share, int[] attributes) {
        // share must be non-null: pass getDefaultDevice for a context that shares nothing, since
        // its handle is EGL_NO_CONTEXT.
        EGLContext context = egl.eglCreateContext(display(device), (EGLConfig) config.getHandle(),
                (EGLContext) share.getHandle(), attributes);
        return context == null || context == EGL10.EGL_NO_CONTEXT ? null : new LevelConfig(context);
    }

    @Override
    public boolean releaseOutput(Game device, LevelConfig output) {
        return egl.eglDestroyContext(display(device), (EGLContext) output.getHandle());
    }

    @Override
    public boolean releaseSurfaceImpl(Game device, Material surface) {
        return egl.eglDestroySurface(display(device), (EGLSurface) surface.getHandle());
    }

    @Override
    public boolean destroyContext(Game device) {
        // Terminating the display frees its surfaces and contexts, after which queryFormats must
        // be called again before reuse.
        return egl.eglTerminate(display(device));
    }

    @Override
    public boolean updateState(Game device, Material draw, Material read, LevelConfig output) {
        // Passing the no-surface and no-context sentinels releases the current context, as EGL
        // defines.
        return egl.eglMakeCurrent(display(device), (EGLSurface) draw.getHandle(), (EGLSurface) read.getHandle(),
                (EGLContext) output.getHandle());
    }

    @Override
    public boolean sync(Game device, Material surface) {
        return egl.eglSwapBuffers(display(device), (EGLSurface) surface.getHandle());
    }

    @Override
    public LevelConfig getDefaultDevice() {
        return noContext;
    }

    @Override
    public Material getDefaultTarget() {
        return noSurface;
    }

    /**
     * A Game whose handle is not an EGLDisplay, such as one from toGame with another object,
     * throws ClassCastException here.
     */
    private static EGLDisplay display(Game device) {
        return (EGLDisplay) device.getHandle();
    }
}
