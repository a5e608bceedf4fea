/*
 * Declares an abstract GL surface that renderers call instead of a concrete binding, covering
 * programs, shaders, uniforms, vertex attributes, buffer, framebuffer and texture objects, and
 * draw and state calls. It implements GL, so an instance can stand where a GL is expected, and
 * subclasses supply every call. Buffer-object draws and pointers take a byte offset into the bound
 * buffer, while the client-memory forms take a java.nio Buffer instead.
 */
package gl;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;

/**
 * Extends {@link GL} with more of the OpenGL ES 2.0 api.
 */
public abstract class GlApi implements GL
{
	public abstract int getAttribLocation(int programId, String attribName);
	public abstract void useProgram(int programId);
	public abstract void blendFuncSeparate(int srcRGB, int dstRGB,
			int srcAlpha, int dstAlpha);
	public abstract void shaderSource(int shaderId, String source);
	public abstract void texParameteri(int target, int pname, int param);
	public abstract void uniform1f(int location, float x);
	public abstract void uniform2fv(int location, float[] val);
	public abstract void uniform1i(int location, int x);
	public abstract void uniform3fv(int location, float[] val);
	/**
	 * Takes only a location and the float data, with no count or transpose argument; GlRenderer
	 * passes its tmpMatrix or identityMatrix arrays here.
	 */
	public abstract void uniformMatrix4fv(int location,
										  float[] data);
	public abstract void uniform4fv(int location, float[] val);
	public abstract void linkProgram(int programId);
	/**
	 * ptr is a byte offset into the bound array buffer: VboRenderer.setBufferArrays passes each
	 * array's byteOffset.
	 */
	public abstract void vertexAttribPointer(int indx, int size, int type, boolean normalized,
											 int stride, int ptr);
	/**
	 * Client-memory form: GlRenderer.setArrays unbinds the array buffer first, then passes the
	 * array's rewound data buffer.
	 */
	public abstract void vertexAttribPointerBuffer(int indx, int size, int type, boolean normalized,
												   int stride, Buffer ptr);
	public abstract void attachShader(int programId, int shaderId);
	public abstract void bindBuffer(int target, int buffer);
	public abstract void bindFramebuffer(int target, int framebufferId);
	public abstract void bindRenderbuffer(int target, int renderbufferId);
	/**
	 * VboRenderer.uploadBuffer passes its flags argument as size and GL_STATIC_DRAW as usage, and
	 * forwards its last argument as hint unchanged.
	 */
	public abstract void bufferData(int target, int size, Buffer data, int usage, int hint);
	/**
	 * VboRenderer.updateBuffer passes one value both as offset and as the data buffer's position,
	 * so bytes are read from the same offset they are written to.
	 */
	public abstract void bufferSubData(int target, int offset, int size, Buffer data, int pointerHint);
	public abstract void compileShader(int shaderId);
	public abstract int createProgram();
	public abstract int createShader(int type);
	/**
	 * The n ids are read from, or written to in the gen calls, the array starting at offset.
	 */
	public abstract void deleteBuffers(int n, int[] bufferId, int offset);
	public abstract void deleteProgram(int programId);
	public abstract void deleteShader(int shaderId);
	public abstract void disableVertexAttribArray(int index);
	/**
	 * Offset form reads indices from the bound element buffer; VboRenderer advances offset by
	 * count times element size for each run.
	 */
	public abstract void drawElements(int mode, int count, int type, int offset);
	public abstract void enableVertexAttribArray(int index);
	public abstract void framebufferRenderbuffer(int target, int attachment,
												 int renderbuffertarget, int renderbufferId);
	public abstract void framebufferTexture2D(int target, int attachment, int textarget,
											  int textureId, int level);
	public abstract void genBuffers(int n, int[] bufferId, int offset);
	public abstract void genFramebuffers(int n, int[] framebufferId, int offset);
	public abstract void genRenderbuffers(int n, int[] renderbufferId, int offset);
	public abstract void generateMipmap(int target);
	public abstract int getUniformLocation(int programId, String name);
	public abstract String getProgramInfoLog(int programId);
	/**
	 * Writes the query result into params starting at offset, like the other array-plus-offset
	 * calls.
	 */
	public abstract void getProgramiv(int programId,
									  int pname,
									  int[] params,
									  int offset);
	public abstract String getShaderInfoLog(int shaderId);
	public abstract void getShaderiv(int shaderId,
									   int pname,
									   int[] params,
									   int offset);
	/**
	 * GlRenderer calls these gl-prefixed methods for clear, scissor, viewport, dither and stencil
	 * toggles, and texture-unit binding.
	 */
	public abstract void glActiveTexture(int texture);
	public abstract void glBindTexture(int target, int texture);
	public abstract void glBlendFunc(int sfactor, int dfactor);
	public abstract void glClear(int mask);
	public abstract void glClearColor(float red, float green, float blue, float alpha);
	public abstract void glColorMask(boolean red, boolean green, boolean blue, boolean alpha);
	public abstract void glCullFace(int mode);
	public abstract void glDeleteTextures(int n, int[] indices, int offset);
	public abstract void glDepthMask(boolean flag);
	public abstract void glDisable(int cap);
	public abstract void glDrawArrays(int mode, int first, int count);
	/**
	 * Client-memory index form: GlRenderer.draw sets the buffer's position to each run's offset
	 * before calling it.
	 */
	public abstract void glDrawElements(int mode, int count, int type, Buffer indices);
	public abstract void glEnable(int cap);
	public abstract void glFrontFace(int mode);
	public abstract void glGenTextures(int n, int[] textures, int offset);
	public abstract int glGetError();
	public abstract void glPolygonOffset(float factor, float units);
	public abstract void glReadPixels(int x, int y, int width, int height, int format, int type,
			Buffer pixels);
	public abstract void glScissor(int x, int y, int width, int height);
	public abstract void glTexImage2D(int target,
									  int level,
									  int internalformat,
									  int width,
									  int height,
									  int border,
									  int format,
									  int type,
									  Buffer pixels);
	public abstract void glTexParameterf(int target, int pname, float param);
	public abstract void glViewport(int x, int y, int width, int height);
}
