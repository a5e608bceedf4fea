/*
 * Maps each GlApi call onto the matching GLES20 static call with the same arguments. It adds only
 * the uniform array counts and drops the hint arguments of the buffer uploads. None of these
 * wrappers checks GL errors, so failures show only through glGetError or the status and log
 * queries.
 */
package gl;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * GlApi over android.opengl.GLES20, for the context current on the calling thread. Uniform
 * arrays are uploaded whole: the element count is the array length over the element size.
 */
public class Gles20Api extends GlApi
{
	@Override
	public int getAttribLocation(int programId, String attribName)
	{
		// Returns -1 when the linked program has no active attribute of that name.
		return GLES20.glGetAttribLocation(programId, attribName);
	}

	@Override
	public void useProgram(int programId)
	{
		GLES20.glUseProgram(programId);
	}

	@Override
	public void blendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha)
	{
		// Unlike glBlendFunc, colour and alpha each get their own factor pair.
		GLES20.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
	}

	@Override
	public void shaderSource(int shaderId, String source)
	{
		GLES20.glShaderSource(shaderId, source);
	}

	@Override
	public void texParameteri(int target, int pname, int param)
	{
		GLES20.glTexParameteri(target, pname, param);
	}

	@Override
	public void uniform1f(int location, float x)
	{
		GLES20.glUniform1f(location, x);
	}

	@Override
	public void uniform2fv(int location, float[] val)
	{
		// E.g. 6 floats set a vec2 array of 3; an odd leftover float is dropped by the integer
		// division.
		GLES20.glUniform2fv(location, val.length / 2, val, 0);
	}

	@Override
	public void uniform1i(int location, int x)
	{
		GLES20.glUniform1i(location, x);
	}

	@Override
	public void uniform3fv(int location, float[] val)
	{
		// E.g. 9 floats set three vec3 elements; a length that is not a multiple of 3 drops the
		// remainder.
		GLES20.glUniform3fv(location, val.length / 3, val, 0);
	}

	@Override
	public void uniformMatrix4fv(int location, float[] data)
	{
		// Transpose is false, so data is read column-major; 32 floats set two matrices.
		GLES20.glUniformMatrix4fv(location, data.length / 16, false, data, 0);
	}

	@Override
	public void uniform4fv(int location, float[] val)
	{
		// E.g. 8 floats set two vec4 elements.
		GLES20.glUniform4fv(location, val.length / 4, val, 0);
	}

	@Override
	public void linkProgram(int programId)
	{
		// Whether linking worked is read afterwards through getProgramiv and getProgramInfoLog.
		GLES20.glLinkProgram(programId);
	}

	@Override
	public void vertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int ptr)
	{
		// ptr is a byte offset into the buffer bound to GL_ARRAY_BUFFER, so bindBuffer must come
		// first.
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
	}

	@Override
	public void vertexAttribPointerBuffer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr)
	{
		// Reads vertices from client memory at draw time, so the buffer must stay unchanged until
		// the draw.
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
	}

	@Override
	public void attachShader(int programId, int shaderId)
	{
		GLES20.glAttachShader(programId, shaderId);
	}

	@Override
	public void bindBuffer(int target, int buffer)
	{
		GLES20.glBindBuffer(target, buffer);
	}

	@Override
	public void bindFramebuffer(int target, int framebufferId)
	{
		GLES20.glBindFramebuffer(target, framebufferId);
	}

	@Override
	public void bindRenderbuffer(int target, int renderbufferId)
	{
		GLES20.glBindRenderbuffer(target, renderbufferId);
	}

	@Override
	public void bufferData(int target, int size, Buffer data, int usage, int hint)
	{
		// hint is dropped and only usage reaches GL; size is in bytes.
		GLES20.glBufferData(target, size, data, usage);
	}

	@Override
	public void bufferSubData(int target, int offset, int size, Buffer data, int pointerHint)
	{
		// pointerHint is dropped; offset and size are bytes, and the range must lie inside the
		// storage bufferData made.
		GLES20.glBufferSubData(target, offset, size, data);
	}

	@Override
	public void compileShader(int shaderId)
	{
		// Compile status is read afterwards with getShaderiv and getShaderInfoLog.
		GLES20.glCompileShader(shaderId);
	}

	@Override
	public int createProgram()
	{
		// GL returns 0 when it cannot create the program.
		return GLES20.glCreateProgram();
	}

	@Override
	public int createShader(int type)
	{
		// GL returns 0 when it cannot create the shader.
		return GLES20.glCreateShader(type);
	}

	@Override
	public void deleteBuffers(int n, int[] bufferId, int offset)
	{
		// Deletes n names read from bufferId starting at offset.
		GLES20.glDeleteBuffers(n, bufferId, offset);
	}

	@Override
	public void deleteProgram(int programId)
	{
		GLES20.glDeleteProgram(programId);
	}

	@Override
	public void deleteShader(int shaderId)
	{
		// GL frees the shader only once no program has it attached.
		GLES20.glDeleteShader(shaderId);
	}

	@Override
	public void disableVertexAttribArray(int index)
	{
		GLES20.glDisableVertexAttribArray(index);
	}

	@Override
	public void drawElements(int mode, int count, int type, int offset)
	{
		// offset is a byte offset into the bound element array buffer; glDrawElements below reads
		// the indices from client memory instead.
		GLES20.glDrawElements(mode, count, type, offset);
	}

	@Override
	public void enableVertexAttribArray(int index)
	{
		GLES20.glEnableVertexAttribArray(index);
	}

	@Override
	public void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbufferId)
	{
		GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbufferId);
	}

	@Override
	public void framebufferTexture2D(int target, int attachment, int textarget, int textureId, int level)
	{
		GLES20.glFramebufferTexture2D(target, attachment, textarget, textureId, level);
	}

	@Override
	public void genBuffers(int n, int[] bufferId, int offset)
	{
		// Writes n new names into bufferId starting at offset; framebuffers, renderbuffers and
		// textures follow the same pattern.
		GLES20.glGenBuffers(n, bufferId, offset);
	}

	@Override
	public void genFramebuffers(int n, int[] framebufferId, int offset)
	{
		GLES20.glGenFramebuffers(n, framebufferId, offset);
	}

	@Override
	public void genRenderbuffers(int n, int[] renderbufferId, int offset)
	{
		GLES20.glGenRenderbuffers(n, renderbufferId, offset);
	}

	@Override
	public void generateMipmap(int target)
	{
		GLES20.glGenerateMipmap(target);
	}

	@Override
	public int getUniformLocation(int programId, String name)
	{
		// Returns -1 when the program has no active uniform of that name; GL ignores uniform calls
		// at -1.
		return GLES20.glGetUniformLocation(programId, name);
	}

	@Override
	public String getProgramInfoLog(int programId)
	{
		return GLES20.glGetProgramInfoLog(programId);
	}

	@Override
	public void getProgramiv(int programId, int pname, int[] params, int offset)
	{
		// Writes the queried value into params[offset].
		GLES20.glGetProgramiv(programId, pname, params, offset);
	}

	@Override
	public String getShaderInfoLog(int shaderId)
	{
		return GLES20.glGetShaderInfoLog(shaderId);
	}

	@Override
	public void getShaderiv(int shaderId, int pname, int[] params, int offset)
	{
		GLES20.glGetShaderiv(shaderId, pname, params, offset);
	}

	@Override
	public void glActiveTexture(int texture)
	{
		// texture is the unit enum, GL_TEXTURE0 plus the unit index, not the index itself.
		GLES20.glActiveTexture(texture);
	}

	@Override
	public void glBindTexture(int target, int texture)
	{
		GLES20.glBindTexture(target, texture);
	}

	@Override
	public void glBlendFunc(int sfactor, int dfactor)
	{
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	@Override
	public void glClear(int mask)
	{
		GLES20.glClear(mask);
	}

	@Override
	public void glClearColor(float red, float green, float blue, float alpha)
	{
		GLES20.glClearColor(red, green, blue, alpha);
	}

	@Override
	public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha)
	{
		GLES20.glColorMask(red, green, blue, alpha);
	}

	@Override
	public void glCullFace(int mode)
	{
		GLES20.glCullFace(mode);
	}

	@Override
	public void glDeleteTextures(int n, int[] indices, int offset)
	{
		GLES20.glDeleteTextures(n, indices, offset);
	}

	@Override
	public void glDepthMask(boolean flag)
	{
		GLES20.glDepthMask(flag);
	}

	@Override
	public void glDisable(int cap)
	{
		GLES20.glDisable(cap);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count)
	{
		GLES20.glDrawArrays(mode, first, count);
	}

	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices)
	{
		GLES20.glDrawElements(mode, count, type, indices);
	}

	@Override
	public void glEnable(int cap)
	{
		GLES20.glEnable(cap);
	}

	@Override
	public void glFrontFace(int mode)
	{
		GLES20.glFrontFace(mode);
	}

	@Override
	public void glGenTextures(int n, int[] textures, int offset)
	{
		GLES20.glGenTextures(n, textures, offset);
	}

	@Override
	public int glGetError()
	{
		// Each call returns and clears one recorded error flag, so draining them all takes a loop
		// until 0 comes back.
		return GLES20.glGetError();
	}

	@Override
	public void glPolygonOffset(float factor, float units)
	{
		GLES20.glPolygonOffset(factor, units);
	}

	@Override
	public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels)
	{
		// Writes into pixels, which must hold width times height pixels of the given format and
		// type.
		GLES20.glReadPixels(x, y, width, height, format, type, pixels);
	}

	@Override
	public void glScissor(int x, int y, int width, int height)
	{
		GLES20.glScissor(x, y, width, height);
	}

	@Override
	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
			int format, int type, Buffer pixels)
	{
		GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param)
	{
		GLES20.glTexParameterf(target, pname, param);
	}

	@Override
	public void glViewport(int x, int y, int width, int height)
	{
		// Coordinates are window pixels from the lower-left corner.
		GLES20.glViewport(x, y, width, height);
	}
}
