package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the GPU under Robolectric, on the test class path ahead of the platform's class.
 * Robolectric loads javax.* classes unchanged from the platform jar and cannot shadow them; the
 * platform's EGLContext makes the native EGL. This one hands out the EGL of the GPU stand-in
 * (stubs.gpu.Gpu.egl()), found through the test's class loader so that it shares the stand-in's
 * state with the GLES20 shadow.
 */
public abstract class EGLContext {

    private static EGL egl;

    public static synchronized EGL getEGL() {
        if (egl == null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                egl = (EGL) Class.forName("stubs.gpu.Gpu", true, loader).getMethod("egl").invoke(null);
            } catch (ReflectiveOperationException e) {
                // Unlike the platform class, which always has its own EGL, this throws
                // IllegalStateException when stubs.gpu.Gpu cannot be loaded or its egl() method
                // cannot be called.
                throw new IllegalStateException("no GPU stand-in", e);
            }
        }
        return egl;
    }

    /** The stand-in has no GL 1.x interface. */
    public GL getGL() {
        return null;
    }
}
