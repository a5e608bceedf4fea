package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for the GPU under Robolectric, on the test class path ahead of the platform's class:
 * EGL10.EGL_NO_CONTEXT is one of these, and the platform's makes a native GL 1.x interface.
 */
public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
