package stubs.gpu;

import android.opengl.GLES20;

import java.nio.Buffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU under Robolectric: the GLES20 calls the engine makes, answered from the
 * state kept in Gpu. Nothing is drawn.
 */
@Implements(GLES20.class)
public class ShadowGles20 {

    private static void ids(int n, int[] out, int offset) {
        // Each id comes from the one Gpu counter, so no texture, buffer, framebuffer or
        // renderbuffer ever shares a number with another, where GL keeps those kinds of names
        // apart.
        for (int i = 0; i < n; i++) out[offset + i] = Gpu.newId();
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return Gpu.newId();
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        Gpu.source(shader, source);
    }

    @Implementation
    protected static void glCompileShader(int shader) {
    }

    /** Every shader compiles and every program links: status queries answer 1. */
    @Implementation
    protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
        // Writes 1 whatever name is asked, so a length query such as GL_INFO_LOG_LENGTH also gets
        // 1, while glGetShaderInfoLog gives an empty string.
        params[offset] = 1;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static void glDeleteShader(int shader) {
    }

    @Implementation
    protected static int glCreateProgram() {
        return Gpu.newId();
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        Gpu.attach(program, shader);
    }

    @Implementation
    protected static void glLinkProgram(int program) {
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, int[] params, int offset) {
        // Here too every name reads 1, so GL_ACTIVE_UNIFORMS, GL_ACTIVE_ATTRIBUTES and the rest
        // get 1 and not the counts a linked program would give.
        params[offset] = 1;
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static void glUseProgram(int program) {
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return Gpu.location(program, name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return Gpu.location(program, name);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        ids(n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        ids(n, buffers, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        ids(n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        ids(n, renderbuffers, offset);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
    }

    @Implementation
    protected static void glDeleteBuffers(int n, int[] buffers, int offset) {
    }

    @Implementation
    protected static int glGetError() {
        // Always GL_NO_ERROR, so bad arguments and calls out of order go unreported here, unlike
        // GLES20, which sets an error flag for them.
        return GLES20.GL_NO_ERROR;
    }

    @Implementation
    protected static void glEnable(int cap) {
    }

    @Implementation
    protected static void glDisable(int cap) {
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // Counts one draw call whatever the mode or count, even a count of 0, and nothing is
        // rendered.
        Gpu.draw();
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        Gpu.draw();
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        Gpu.draw();
    }

    /** Pixels read back are black. */
    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
    }

    // Calls that only change state nothing reads back.

    @Implementation
    protected static void glActiveTexture(int texture) {
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
    }

    @Implementation
    protected static void glBindBuffer(int target, int buffer) {
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
    }

    @Implementation
    protected static void glBindRenderbuffer(int target, int renderbuffer) {
    }

    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
    }

    @Implementation
    protected static void glBufferSubData(int target, int offset, int size, Buffer data) {
    }

    @Implementation
    protected static void glFramebufferRenderbuffer(int target, int attachment, int renderbufferTarget, int renderbuffer) {
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
                                       int format, int type, Buffer pixels) {
    }

    @Implementation
    protected static void glTexParameterf(int target, int name, float param) {
    }

    @Implementation
    protected static void glTexParameteri(int target, int name, int param) {
    }

    @Implementation
    protected static void glGenerateMipmap(int target) {
    }

    @Implementation
    protected static void glBlendFunc(int sfactor, int dfactor) {
    }

    @Implementation
    protected static void glBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }

    @Implementation
    protected static void glClear(int mask) {
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
    }

    @Implementation
    protected static void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    @Implementation
    protected static void glCullFace(int mode) {
    }

    @Implementation
    protected static void glDepthMask(boolean flag) {
    }

    @Implementation
    protected static void glFrontFace(int mode) {
    }

    @Implementation
    protected static void glPolygonOffset(float factor, float units) {
    }

    @Implementation
    protected static void glScissor(int x, int y, int width, int height) {
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
    }

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
    }

    @Implementation
    protected static void glDisableVertexAttribArray(int index) {
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
    }

    @Implementation
    protected static void glUniform3fv(int location, int count, float[] v, int offset) {
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] v, int offset) {
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
    }
}
