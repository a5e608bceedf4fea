/*
 * Drives an OpenGL ES 2.0 pipeline through a GlApi, caching the last applied program, material,
 * culling, uniform set, texture bindings and attribute arrays so repeated calls skip redundant GL
 * work. Draw calls run prepareDraw first, which picks or builds a shader program from the current
 * state bits, commits attributes and calls unbindAll on that program. The inner UniformBinding
 * classes set a dirty flag in bind and upload their value in unbind only while that flag is set.
 * invalidate and resetState drop cached bindings so later calls reapply them; setGlApi must run
 * before GL-touching methods, since only setColorWriteMask checks gl for null.
 */
package gl;

import android.opengl.GLES20;

import app.graphics.Pixels;
import app.geometry.Rect2D;
import render3d.DirectVertexArray;
import render3d.IndexedLayer;
import app.gfx.Renderer;
import render3d.StridedVertexArray;
import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.ScaleTransform;
import app.render.CachedStateNode;
import app.render.DrawState;
import app.render.MatrixBinding;
import app.render.Renderer3D;
import app.render.StateFlags;
import app.render.TexturedShape;
import app.render.VertexArray;
import app.state.ColorProgram;
import app.state.FaceCulling;
import app.state.Material;
import app.state.UniformSet;
import app.texture.Texture;
import app.base.Bits;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Properly sets up GL state for rendering, and handles shader matrices
 */
public class GlRenderer extends Renderer
{
	protected GlApi gl;
	/**
	 * Program last passed to applyState; setArrays and prepareDraw read its attribute layout, so a
	 * program must be applied before arrays are set.
	 */
	protected ShaderProgram currentState;
	/**
	 * Count of attribute indices, from 0, currently enabled; setEnabledAttribs toggles only the
	 * difference.
	 */
	private int enabledAttribCount;

	/**
	 * Pending program source; prepareDraw consumes it once and clears it, so no program lookup
	 * happens until it is set again.
	 */
	AlphaThresholdUniform stateFactory;

	/**
	 * currentProgram is the color program in effect; lastProgram is the one whose matrix was last
	 * copied into colorUniform, and it survives a switch to a null program.
	 */
	private ColorProgram currentProgram, lastProgram;
	/**
	 * Each flag is set when its value changes or its binding is bound, and cleared by the matching
	 * inner binding after upload.
	 */
	private boolean vec4Dirty, floatDirty, matricesDirty, uniformsDirty;
	/**
	 * matrixCount packed 4x4 matrices of 16 floats each, filled by setMatrix at binding.index *
	 * 16.
	 */
	private float[] matrices;
	/**
	 * Five vec4s, 20 floats, of color matrix data uploaded by FloatArrayUniformAction.
	 */
	private float[] colorUniform;

	private Matrix4 modelViewMatrix = new Matrix4();
	private Matrix4 normalMatrix = new Matrix4();
	private BaseTransform transformMatrix = new Matrix4();

	/**
	 * State-hash bits kept when choosing a program: the shader mask plus the low three bits.
	 */
	private static final int defaultStateMask =
		StateFlags.shaderMask
		| 7
		;

	public GlRenderer(TextureRendererBase rb)
	{
		super(rb);
		// setArrays indexes boundArrays by attribute location, so every location a program uses
		// must be below textureUnitCount + 4.
		boundArrays = new VertexArray[textureUnitCount + 4];
		matrices = new float[matrixCount * 16];
		colorUniform = new float[5 * 4];
	}
	private void setDepthWriteEnabled(boolean writeEnabled)
	{
		depthWrite = writeEnabled;
	}

	/**
	 * Applies m only when it differs by identity from the cached material; m must be a
	 * DrawColorUniform, and the cache changes only after applyTo runs.
	 */
	void setMaterial(Material m)
	{
		if (m != material)
		{
			((DrawColorUniform)m).applyTo(this);
			material = m;
		}
	}
	void setUniformSet(UniformSet m)
	{
		if (m != uniformSet)
		{
			uniformSet = m;
		}
	}
	/**
	 * Bit 0 of mask clears color to argb, converted to four unit floats, and bit 1 adds the depth
	 * buffer; mask 3 clears both, and with neither bit glClear still runs with an empty mask.
	 */
	@Override
	public void applyState(int argb, int mask)
	{
		int glMask = 0;
		if ((mask & 0x1) != 0)
		{
			float[] dst = colorBuffer;
			Pixels.writeUnitFloats(argb, 2, dst, 0);
	        gl.glClearColor(dst[0], dst[1], dst[2], dst[3]);
			glMask = GL10.GL_COLOR_BUFFER_BIT;
		}
		if ((mask & 0x2) != 0)
			glMask |= GL10.GL_DEPTH_BUFFER_BIT;
		gl.glClear(glMask);
	}
	protected void setGlApi(GlApi gl)
	{
		this.gl = gl;
	}

	/**
	 * Sets the color channels that draws write. The base constructor calls this before there is a
	 * GL to tell.
	 */
	@Override
	public void setColorWriteMask(boolean r, boolean g, boolean b)
	{
		if (gl != null)
			gl.glColorMask(r, g, b, true);
	}

	/**
	 * A null program keeps depth writes on and leaves colorUniform untouched; a non-null program
	 * must be a ColorMatrixState, and setScale's result decides whether the opacity changed.
	 */
	void applyProgram(ColorProgram program, float opacity)
	{
		// A new program, or a new opacity on the current one, reloads the color matrix
		ColorMatrixState cProgram = (ColorMatrixState)program;
		boolean opacityChanged =
			cProgram == null ? false : cProgram.setScale(opacity);

		if (cProgram != currentProgram || opacityChanged)
		{
			boolean first = currentProgram == null;

			if (cProgram == null)
			{
				setDepthWriteEnabled(true);
			}
			else
			{
				boolean same = cProgram == lastProgram;

				// Example: program A, then null, then A again: currentProgram is null on the third
				// call, so first is true and A's matrix is copied again.
				if (first || !same || opacityChanged)
				{
					boolean opaque = cProgram.isOpaque();
					setDepthWriteEnabled(opaque);

					cProgram.copyMatrix(colorUniform, same);
					// Only a non-opaque program forces the color uniform to be uploaded again.
					vec4Dirty = !opaque;

					lastProgram = cProgram;
				}
			}
			currentProgram = cProgram;
		}
	}
	/**
	 * Uploads one matrix to handle: a ScaleTransform of nonzero type wins, applied to t when
	 * present, then translated if type & 1 is set and scaled uniformly unless scale is 1;
	 * otherwise t alone, or the identity when t is null or of type 0. Results go through the
	 * static tmpMatrix and are uploaded at once.
	 */
	void applyTransform(int handle, BaseTransform t, ScaleTransform sst)
	{
		if (sst != null)
		{
			int tType = sst.getType();

			if (tType != 0)
			{
				if (t == null)
				{
					sst.toMatrix(tmpMatrix, 1);
				}
				else
				{
					BaseTransform m = transformMatrix;
					m.applyTransform(t);
					// Bit 1 of the type marks a translation
					if ((tType & 1) != 0)
					{
						m.translate(0,
							   sst.tx,
							   sst.ty,
							   sst.tz);
					}
					float s = sst.scale;
					if (s != 1)
						m.scaleBy(0, s, s, s);
					m.toMatrix(tmpMatrix, 1);
				}
				gl.uniformMatrix4fv(handle, tmpMatrix);
				return;
			}
		}
		if (t != null && t.getType() != 0)
		{
			float[] data = tmpMatrix;
			t.toMatrix(data, 1);
			gl.uniformMatrix4fv(handle, data);
		}
		else
		{
			gl.uniformMatrix4fv(handle, identityMatrix);
		}
	}

	/**
	 * For each program attribute in order, scans data forward to the next array whose requested
	 * mode equals that attribute's size; data must hold matches in the same order or the scan runs
	 * off the end. Example: sizes {3,2} with modes {3,4,2} binds arrays 0 and 2.
	 */
	@Override
	protected void setArrays(StridedVertexArray[] data, ScaleTransform transform,
			ScaleTransform[] uintTransforms)
	{
		int[] buffers = boundBuffers;
		int i = 0;
		// Client-memory pointers need the array buffer unbound, so a bound buffer in slot 0 is
		// released first.
		if (buffers[0] != 0)
		{
			bindBuffer(0, 0);
		}
		ShaderProgram state = currentState;
		int[] attribLocations = state.attribLocations;
		int[] attribSizes = state.attribSizes;
		// vertexCount comes from the first array and is what an unindexed draw without counts
		// uses.
		vertexCount = data[0].getElementCount();
		int i2 = 0;
		while (i < attribLocations.length)
		{
			for (; attribSizes[i] != data[i2].getRequestedMode(); i2++)
				;
			int location = attribLocations[i];
			StridedVertexArray vx = data[i2];
			// Only re-point attributes whose array changed
			if (vx != boundArrays[location])
			{
				gl.vertexAttribPointerBuffer(location, vx.getComponentCount(), vx.bufferId,
						vx.hasFlag(32), vx.byteStride, ((Buffer)vx.byteData).rewind());
				boundArrays[location] = vx;
			}
			i++;
			i2++;
		}
		applyArrayTransforms(transform, uintTransforms);
	}

	/**
	 * null disables culling, otherwise culling must be a CullState; nothing happens when it
	 * matches the cached value by identity.
	 */
	void setFaceCulling(FaceCulling culling)
	{
		if (culling != faceCulling)
		{
			if (culling == null)
			{
				CullState.disableCull(gl);
			}
			else
			{
				((CullState)culling).applyCull(gl);
			}
			faceCulling = culling;
		}
	}

	/**
	 * Calls use only for a new non-null program; passing null just clears the cache.
	 */
	protected void applyState(ShaderProgram r)
	{
		if (r != currentState)
		{
			currentState = r;
			if (r != null)
				r.use(this);
		}
	}

	/**
	 * With a pending AlphaThresholdUniform, reuses its program cached at currentStateIndex if
	 * linked, else builds one. Example: masked hash bits 0x5 with depth writes on and a specular
	 * set give 0x5 | 0x200 | 0x100 = 0x305.
	 */
	protected void prepareDraw()
	{
		AlphaThresholdUniform factory = stateFactory;
		if (factory != null)
		{
			stateFactory = null;
			int stateIndex = currentStateIndex;
			ShaderProgram state =
				factory.getCachedProgram(stateIndex);
			if (state == null || !state.isLinked())
			{
				// Program flags: masked state bits, plus depth write and specular
				int hashCode = getStateHash();
				int stateFlags = hashCode & defaultStateMask;

				if (depthWrite)
					stateFlags |= 0x200;

				if (factory.getSpecular() != null)
					stateFlags |= 0x100;

				state = factory.
					buildProgram(this, stateFlags, stateIndex);
			}
			applyState(state);
		}
		// These run on every draw, whether or not a program lookup happened, so currentState must
		// be non-null here.
		commitAttributes();
		currentState.unbindAll();
	}

	protected void releaseTextures()
	{
		for (int i = textureUnitCount - 1; i >=0; i--)
		{
			textureStates[i].reset();
		}
	}

	/**
	 * Example: going from 5 to 2 disables indices 2, 3 and 4; going from 2 to 5 enables the same
	 * three.
	 */
	protected void setEnabledAttribs(int num)
	{
		int start = enabledAttribCount;

		if (num < start)
		{
			for (int i = num; i < enabledAttribCount; i++)
			{
				gl.disableVertexAttribArray(i);
			}
		}
		else
		{
			for (int i = start; i < num; i++)
			{
				gl.enableVertexAttribArray(i);
			}
		}
		enabledAttribCount = num;
	}

	/**
	 * m may be null, which clears every unit; otherwise it needs at least textureUnitCount
	 * entries. Transform, matrix and GL texture are updated only when they differ by identity, and
	 * glActiveTexture is skipped when the unit is already active.
	 */
	public void bindTextures(TexturedShape[] m)
	{
		// Texture state i is bound on texture unit GL_TEXTURE0 + i
		for (int i = 0; i < textureUnitCount; i++)
		{
			DrawState md = textureStates[i];
			TexturedShape newTexture = m == null ? null : m[i];

			if (md.material != newTexture)
			{
				// A cleared unit marks its transform and matrix for upload but leaves its GL
				// texture bound.
				if (newTexture == null)
				{
					md.transform = null;
					md.dirty = true;
					md.enabled = true;
				}
				else
				{
					BaseTransform shapeTransform = (BaseTransform)newTexture.getTexture();
					if (md.transform != shapeTransform)
					{
						md.transform = shapeTransform;
						md.dirty = true;
					}
					float texFormat[] =
							newTexture.getVertices();

					if (md.matrix != texFormat)
					{
						md.matrix = texFormat;
						md.enabled = true;
					}
					// The unit must be active before glBindTexture so the texture lands on unit i.
					if (i != activeTextureUnit)
					{
						gl.glActiveTexture(GLES20.GL_TEXTURE0 + i);
						activeTextureUnit = i;
					}
					CachedStateNode layer = newTexture.getOrBuildLayer();
					if (layer != md.shader)
					{
						// A changed source is uploaded again.
						if (layer.checkSourceChanged())
						{
							layer.clearDirty(32);
							layer.setDirty(16);
						}
						textureManager.load(layer);
						// The layer must be an IndexedLayer; its currentIndex is read after
						// textureManager.load has run.
						gl.glBindTexture(GLES20.GL_TEXTURE_2D, ((IndexedLayer)layer).currentIndex);
						md.shader = layer;
					}
				}
				md.material = newTexture;
			}
		}

	}

	@Override
	protected void invalidateOutputs(int number)
	{
		// Marks every entry in outputQueue stale.
		int length = outputQueue.length;
		for (int i = 0; i < length; i++)
		{
			outputQueue[i].stale = true;
		}
	}

	/**
	 * A clip matching the viewport's width and height turns scissoring off; any other size turns
	 * it on. Example: viewport height 480, y 10, h 100 gives scissor y 480 - 110 = 370; the int
	 * casts truncate toward zero.
	 */
	@Override
	public void clipRect(float x, float y, float w, float h)
	{
		super.clipRect(x, y, w, h);
		Rect2D clip = getViewport();
		if (w == clip.width && h == clip.height)
		{
			if (scissorEnabled)
			{
				gl.glDisable(GL10.GL_SCISSOR_TEST);
				scissorEnabled = false;
			}
		}
		else
		{
			// GL scissor origin is the bottom-left corner
			y = clip.height - (y + h);
			if (!scissorEnabled)
			{
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				scissorEnabled = true;
			}
			gl.glScissor((int)x, (int)y, (int)w, (int)h);
		}
	}

	@Override
	protected void setViewport(int x, int y, int w, int h)
	{
		super.setViewport(x, y, w, h);
		// Keeps GL in step with the base viewport that clipRect reads.
		gl.glViewport(x, y, w, h);
	}

	/**
	 * Without indices draws vertexCount vertices, or consecutive runs from 0 when counts is given;
	 * with indices draws from the client index buffer. Example: counts {3,0,4} with two-byte
	 * indices use offsets 0, 6 and 6, skipping the empty run.
	 */
	@Override
	public void draw(int primitive, VertexArray indices, short[] counts)
	{
		prepareDraw();
		int[] buffers = boundBuffers;
		int elementSize = 1;
		// Client-memory indices need the element buffer unbound.
		if (buffers[1] != 0)
		{
			bindBuffer(1, 0);
		}
		int mode = GlConstants.attribIndexToGl(primitive);
		if (indices == null)
		{
			GlApi gl_ = gl;
			if (counts == null)
			{
				gl_.glDrawArrays(mode, 0, vertexCount);
			}
			else
			{
				int length = counts.length;
				int first = 0;
				for (int i = 0; i < length; i++)
				{
					// The mask reads counts as unsigned, so a stored -1 means 65535.
					int count = counts[i] & 0xFFFF;
					if (count > 0)
					{
						gl_.glDrawArrays(mode, first, count);
					}
					first += count;
				}
			}
		}
		else
		{
			// indices must be a DirectVertexArray whose bufferId holds the GL index type.
			DirectVertexArray vx = (DirectVertexArray)indices;
			Buffer buffer = ((Buffer)vx.byteData).rewind();
			int type = vx.bufferId;
			if (counts == null)
			{
				gl.glDrawElements(mode, indices.getElementCount(), type, buffer);
			}
			else
			{
				int length = counts.length;
				// Any index type other than unsigned byte counts as two bytes wide.
				if (type != GL10.GL_UNSIGNED_BYTE)
				{
					elementSize = 2;
				}
				int offset = 0;
				for (int i = 0; i < length; i++)
				{
					buffer.position(offset);
					int count = counts[i] & 0xFFFF;
					if (count > 0)
					{
						gl.glDrawElements(mode, count, type, buffer);
					}
					offset += count * elementSize;
				}
			}
		}
	}

	/**
	 * Cached culling, material and uniform set fall back to defaults only when set; boundArrays is
	 * emptied so setArrays re-points every attribute.
	 */
	@Override
	protected void invalidate(int reason)
	{
		super.invalidate(reason);
		if (faceCulling != null)
		{
			faceCulling = defaultFaceCulling;
		}
		if (material != null)
		{
			material = defaultMaterial;
		}
		if (uniformSet != null)
		{
			uniformSet = defaultUniformSet;
		}
		{
			for (int i = boundArrays.length - 1; i >= 0; i--)
			{
				boundArrays[i] = null;
			}
		}
		releaseTextures();
	}

	/**
	 * binding.owner must be an OrientationState. Example: binding.index 2 fills matrices[32..47].
	 */
	@Override
	protected void setMatrix(MatrixBinding binding, BaseTransform transform)
	{
		((OrientationState)binding.owner).fillTexMatrix(transform, matrices, binding.index * 16);
		matricesDirty = true;
	}

	/**
	 * Dither follows capability bit 64; scissor and stencil are turned off, depth writes on,
	 * identity color matrix queued for upload, culling disabled and unit 0 active.
	 * enabledAttribCount is zeroed with no GL calls, so the next setEnabledAttribs enables from
	 * index 0.
	 */
	@Override
	protected void resetState()
	{
		super.resetState();
		{
			int capabilities = getCapabilities();

			GlApi gl_ = gl;

			if (Bits.isSet(capabilities, 64))
			{
				gl_.glEnable(GL10.GL_DITHER);
			}
			else
			{
				gl_.glDisable(GL10.GL_DITHER);
			}

			gl_.glDisable(GL10.GL_SCISSOR_TEST);
			scissorEnabled = false;

			setColorState(-1);

			setDepthWriteEnabled(true);

			currentProgram = null;
			lastProgram = null;
			ColorMatrixState.setIdentity(colorUniform);
			vec4Dirty = true;

			material = null;
			DrawColorUniform.reset(gl_);

			faceCulling = null;
			CullState.disableCull(gl_);

			uniformSet = null;

			uniformsDirty = true;

			releaseTextures();
			gl_.glActiveTexture(GL10.GL_TEXTURE0);
			activeTextureUnit = 0;

			gl_.glDisable(GL10.GL_STENCIL_TEST);

			currentState = null;

			enabledAttribCount = 0;
		}
	}

	public final GlApi getGl() { return gl; }

	/**
	 * Uploads the light count and the vec2 and vec3 light data together; uniformSet must then be a
	 * LightsUniform.
	 */
	public class MaterialUniformAction extends UniformBinding
	{
		private int normalUniformLocation, tangentUniformLocation;

		public MaterialUniformAction(int varUniform,
				int norUniform, int tanUniform)
		{
			super(varUniform);
			normalUniformLocation = norUniform;
			tangentUniformLocation = tanUniform;
		}
		@Override
		public void bind()
		{
			uniformsDirty = true;
		}
		@Override
		public void unbind()
		{
			if (uniformsDirty)
			{
				LightsUniform v = (LightsUniform)uniformSet;
				gl.uniform1i(location, v.getLightCount());
				gl.uniform2fv(normalUniformLocation, v.vec2Data);
				gl.uniform3fv(tangentUniformLocation, v.vec3Data);
				uniformsDirty = false;
			}
		}
	}
	/**
	 * Uploads material.getValue() as one float, so material must be non-null whenever unbind finds
	 * the flag set.
	 */
	public class FloatUniformAction extends UniformBinding
	{
		public FloatUniformAction(int location)
		{
			super(location);
		}
		@Override
		public void bind()
		{
			floatDirty = true;
		}
		@Override
		public void unbind()
		{
			if (floatDirty)
			{
				gl.uniform1f(location, material.getValue());
				floatDirty = false;
			}
		}
	}
	/**
	 * Sends all 20 floats of colorUniform as a vec4 array; applyProgram and resetState also set
	 * vec4Dirty.
	 */
	public class FloatArrayUniformAction extends UniformBinding
	{
		public FloatArrayUniformAction(int location)
		{
			super(location);
		}
		@Override
		public void bind()
		{
			vec4Dirty = true;
		}
		@Override
		public void unbind()
		{
			if (vec4Dirty)
			{
				gl.uniform4fv(location,	colorUniform);
				vec4Dirty = false;
			}
		}
	}


	/**
	 * Sends the packed matrices array as vec4s once setMatrix or bind has flagged it.
	 */
	public class MatrixArrayUniformAction extends UniformBinding
	{
		public MatrixArrayUniformAction(int location)
		{
			super(location);
		}
		@Override
		public void bind()
		{
			matricesDirty = true;
		}
		@Override
		public void unbind()
		{
			if (matricesDirty)
			{
				gl.uniform4fv(location,	matrices);
				matricesDirty = false;
			}
		}
	}
	/**
	 * Same dirty-flag pattern for the inherited matrixPalette array.
	 */
	public class ArrayUniformAction extends UniformBinding
	{
		public ArrayUniformAction(int location)
		{
			super(location);
		}
		@Override
		public void bind()
		{
			matrixPaletteDirty = true;
		}
		@Override
		public void unbind()
		{
			if (matrixPaletteDirty)
			{
				gl.uniform4fv(location,	matrixPalette);
				matrixPaletteDirty = false;
			}
		}
	}
	/**
	 * Sends its fixed value on every bind and keeps no dirty state, so unbind has nothing to
	 * flush.
	 */
	public class IntUniformAction extends UniformBinding
	{
		private final int value;
		public IntUniformAction(int location, int value)
		{
			super(location);
			this.value = value;
		}
		@Override
		public void bind()
		{
			gl.uniform1i(location, value);
		}
		@Override
		public void unbind()
		{
		}
	}

	/**
	 * Uses the unit's enabled flag as its dirty flag; bindTextures sets it when the unit's matrix
	 * array changes.
	 */
	public class TextureMatrixAction extends UniformBinding
	{
		private final DrawState state;
		public TextureMatrixAction(int location, int index)
		{
			super(location);
			state = textureStates[index];
		}
		@Override
		public void bind()
		{
			state.enabled = true;
		}
		@Override
		public void unbind()
		{
			if (state.enabled)
			{
				float[] texMatrix = state.matrix;
				gl.uniform4fv(location, texMatrix);
				state.enabled = false;
			}
		}
	}

	/**
	 * Re-sends the unit's transform, combined with state.texture, through applyTransform whenever
	 * bindTextures or bind marks it dirty.
	 */
	public class TextureStateAction extends UniformBinding
	{
		private final DrawState state;

		public TextureStateAction(int location, int index)
		{
			super(location);
			state = textureStates[index];
		}
		@Override
		public void bind()
		{
			state.dirty = true;
		}
		@Override
		public void unbind()
		{
			if (state.dirty)
			{
				applyTransform(location, state.transform, state.texture);
				state.dirty = false;
			}
		}
	}

	/**
	 * Folds a pending view change into modelViewMatrix first, which also marks the model-view
	 * dirty, then builds normalMatrix from it plus the model transform and uploads that.
	 */
	public class ModelViewAction extends UniformBinding
	{
		public ModelViewAction(int location)
		{
			super(location);
		}

		@Override
		public void bind()
		{
			modelViewDirty = true;
		}
		@Override
		public void unbind()
		{
			if (viewDirty)
			{
				modelViewMatrix.applyTransform(viewTransform);
				modelViewMatrix.applyAnimation(0, cameraTransform);
				viewDirty = false;
				modelViewDirty = true;
			}
			if (modelViewDirty)
			{
				normalMatrix.applyTransform(modelViewMatrix);
				normalMatrix.applyAnimation(1, modelTransform);
				modelViewDirty = false;
				applyTransform(location, normalMatrix, scaleTransform);
			}
		}
	}

	/**
	 * Rebuilds modelViewMatrix only while the view is dirty and flags ModelViewAction to rebuild
	 * too, so either unbind order uploads a current matrix.
	 */
	public class ViewAction extends UniformBinding
	{
		public ViewAction(int location)
		{
			super(location);
		}

		@Override
		public void bind()
		{
			viewDirty = true;
		}
		@Override
		public void unbind()
		{
			if (viewDirty)
			{
				modelViewMatrix.applyTransform(viewTransform);
				modelViewMatrix.applyAnimation(0, cameraTransform);
				viewDirty = false;
				modelViewDirty = true;
				applyTransform(location, modelViewMatrix, scaleTransform);
			}
		}
	}

	/**
	 * Static, so every GlRenderer shares these arrays; tmpMatrix is scratch space for
	 * applyTransform, colorBuffer holds the clear color.
	 */
	private static final float[] identityMatrix =
			Texture.identity();
	private static final float[] tmpMatrix =
		Renderer3D.defaultFormat.newFloatArray();
	private static final float[] colorBuffer = Pixels.newFloatBuffer(2);
}
