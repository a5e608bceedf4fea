package stubs.gpu;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU under Robolectric: EGLContext.getEGL() hands out the stand-in EGL.
 */
@Implements(EGLContext.class)
public class ShadowEglContext {

    private static final Egl EGL = new Egl();

    @Implementation
    protected static EGL getEGL() {
        return EGL;
    }
}
