/*
 * Keeps device-independent draw state and turns it into calls on abstract device hooks. The
 * Renderer3D and RenderContext overrides only store values and raise dirty flags. Each draw runs
 * beginDraw, which hashes the state into currentStateIndex, lets the subclass pick a program in
 * prepareDraw and then binds the vertex buffer. Buffer bindings are cached per slot with a stale
 * flag so that repeated binds are skipped, and resetState or invalidate mark state to be sent
 * again. The buffer-object operations report a failure unless a subclass overrides them.
 */
package app.gfx;

import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.ScaleTransform;
import app.geom.Transform;
import app.geometry.Rect2D;
import app.graphics.Pixels;
import app.log.Diagnostics;
import app.render.DrawState;
import app.render.MatrixBinding;
import app.render.RenderContext;
import app.render.RenderSlot;
import app.render.Renderer3D;
import app.render.StateFlags;
import app.render.Transform2D;
import app.render.VertexArray;
import app.render.VertexBuffer;
import app.state.FaceCulling;
import app.state.Material;
import app.state.UniformSet;
import java.nio.ByteBuffer;
import render3d.BaseRenderer;
import render3d.StridedVertexArray;

/**
 * The device-independent half of an immediate 3D renderer: it keeps the transforms, lights, draw
 * colour, texture units and vertex buffer of the next draw, and works out the state hash that
 * selects a shader program. Subclasses issue the device calls.
 */
public abstract class Renderer extends Renderer3D implements RenderContext
{
	/**
	 * The state of one GL buffer binding (0 array, 1 element). A stale binding is made again even
	 * when the id matches.
	 */
	public static final class Output
	{
		/**
		 * Starts stale, so the first bindLayer on a slot always binds.
		 */
		public boolean stale = true;
	}

	/**
	 * The array last bound to each attribute location; filled by subclasses.
	 */
	protected VertexArray[] boundArrays;
	/**
	 * Copied from the base class's vertexCapacity; it sets the size of textureStates.
	 */
	protected final int textureUnitCount;
	/**
	 * The number of light matrices, one per light slot.
	 */
	protected final int matrixCount;
	/**
	 * The buffer id last bound per slot (0 array, 1 element); resetState sets both to 0.
	 */
	protected final int[] boundBuffers = new int[2];
	/**
	 * One Output per entry of boundBuffers, using the same indices.
	 */
	protected final Output[] outputQueue = { new Output(), new Output() };
	protected int vertexCount;
	protected boolean depthWrite = true;

	protected Material material;
	/**
	 * A non-null uniformSet sets the FOG bit of the state hash.
	 */
	protected UniformSet uniformSet;
	protected FaceCulling faceCulling;
	protected Material defaultMaterial;
	protected UniformSet defaultUniformSet;
	protected FaceCulling defaultFaceCulling;

	protected boolean scissorEnabled;
	protected int activeTextureUnit;
	/**
	 * One entry per texture unit; each entry's material and coordinate transform feed
	 * computeStateIndex and applyArrayTransforms.
	 */
	protected final DrawState[] textureStates;
	/**
	 * Uploads the cached texture layers.
	 */
	protected final BaseRenderer textureManager;
	/**
	 * The hash computed by the last beginDraw, returned by getStateHash.
	 */
	protected int currentStateIndex;

	/**
	 * The draw colour as RGBA floats.
	 */
	protected final float[] matrixPalette = new float[4];
	/**
	 * Starts true, so the first commitAttributes converts the colour even when it equals the
	 * initial committedColor.
	 */
	protected boolean matrixPaletteDirty = true;
	/**
	 * The ARGB value last converted into matrixPalette.
	 */
	private int committedColor;

	/**
	 * The view matrix (the inverse of the camera's transform).
	 */
	protected final Matrix4 viewTransform = new Matrix4();
	/**
	 * The model transform of the next draw.
	 */
	protected final Matrix4 cameraTransform = new Matrix4();
	/**
	 * The projection of the bound camera.
	 */
	protected final Matrix4 modelTransform = new Matrix4();
	/**
	 * The scale and bias of the vertex positions of the next draw; may be null.
	 */
	protected ScaleTransform scaleTransform;
	/**
	 * Raised by setTransform, onBind, a change of position scale, invalidate and resetState.
	 */
	protected boolean viewDirty = true;
	/**
	 * Raised here only at construction and in resetState.
	 */
	protected boolean modelViewDirty = true;

	/**
	 * One reusable binding per light slot, indexed by slot index and filled by renderSlot before
	 * setMatrix.
	 */
	private final MatrixBinding[] lightBindings;
	/**
	 * Set by applyState and cleared by resetState; computeStateIndex reads it without a null
	 * check, so applyState has to come before every draw after a reset.
	 */
	private VertexBuffer vertexState;

	public Renderer(BaseRenderer rb)
	{
		super(rb);
		this.textureManager = rb;
		// The base constructor has already set vertexCapacity and nodeCount, which size the unit
		// and light arrays.
		this.textureUnitCount = vertexCapacity;
		this.matrixCount = nodeCount;
		this.textureStates = new DrawState[textureUnitCount];
		// Every texture unit and light slot gets its state object up front, so later code indexes
		// them without null checks.
		for (int i = 0; i < textureUnitCount; i++)
		{
			textureStates[i] = new DrawState();
		}
		this.lightBindings = new MatrixBinding[nodeCount];
		for (int i = 0; i < nodeCount; i++)
		{
			lightBindings[i] = new MatrixBinding();
		}
	}

	////////////////////////////////
	// Device calls of subclasses
	////////////////////////////////

	/**
	 * Picks the program for the current state and uploads the uniforms that changed.
	 */
	protected abstract void prepareDraw();

	/**
	 * Draws vertexCount vertices, or the given index array, as primitives of the given kind; counts
	 * splits them into strips.
	 */
	public abstract void draw(int primitive, VertexArray indices, short[] counts);

	/**
	 * Points the attributes of the current program at client-memory arrays.
	 */
	protected abstract void setArrays(StridedVertexArray[] data, ScaleTransform transform,
			ScaleTransform[] texTransforms);

	/**
	 * Stores the eye-space matrix of the light named by binding.
	 */
	protected abstract void setMatrix(MatrixBinding binding, BaseTransform transform);

	/**
	 * invalidate passes its reason on to this hook.
	 */
	protected abstract void invalidateOutputs(int number);

	protected void bindBuffer(int index, int bufferId)
	{
		// Only the id is recorded here, for bindLayer to compare against.
		boundBuffers[index] = bufferId;
	}

	protected void setBufferArrays(StridedVertexArray[] data, ScaleTransform transform,
			ScaleTransform[] texTransforms, int stride)
	{
		// drawArrays, drawIndexBuffer and FlexibleInterleavedArray's upload reach these four
		// methods, so without an override they end in Diagnostics.failState.
		Diagnostics.failState("Gfx3D", "setBufferArrays", "Vertex buffer objects are not supported by this renderer!");
	}

	public void drawBuffer(int mode, int count, int indexType, short[] counts)
	{
		Diagnostics.failState("Gfx3D", "drawBuffer", "Vertex buffer objects are not supported by this renderer!");
	}

	public void uploadBuffer(int index, ByteBuffer data, int size, int hint)
	{
		Diagnostics.failState("Gfx3D", "uploadBuffer", "Vertex buffer objects are not supported by this renderer!");
	}

	protected void updateBuffer(int index, ByteBuffer data, int offset, int length, int hint)
	{
		Diagnostics.failState("Gfx3D", "updateBuffer", "Vertex buffer objects are not supported by this renderer!");
	}

	/**
	 * Forgets what is known of the device state, so that it is all set again.
	 */
	protected void invalidate(int reason)
	{
		// The output hook runs first, then the view and colour are marked to be sent again;
		// texture and light state are left unchanged.
		invalidateOutputs(reason);
		viewDirty = true;
		matrixPaletteDirty = true;
	}

	@Override
	protected void resetState()
	{
		// After the base reset, both buffer ids are forgotten, both outputs are marked stale, each
		// texture unit is reset and the vertex buffer is dropped; matrixPaletteDirty keeps its
		// value.
		super.resetState();
		boundBuffers[0] = 0;
		boundBuffers[1] = 0;
		for (int i = 0; i < outputQueue.length; i++)
		{
			outputQueue[i].stale = true;
		}
		for (int i = 0; i < textureUnitCount; i++)
		{
			textureStates[i].reset();
		}
		viewDirty = true;
		modelViewDirty = true;
		vertexState = null;
	}

	////////////////////////////////
	// RenderContext
	////////////////////////////////

	@Override
	public final void drawGroup(StridedVertexArray[] arrays, ScaleTransform transform, ScaleTransform[] texTransforms)
	{
		setArrays(arrays, transform, texTransforms);
	}

	@Override
	public final void drawArrays(StridedVertexArray[] arrays, ScaleTransform transform, ScaleTransform[] texTransforms, int stride)
	{
		setBufferArrays(arrays, transform, texTransforms, stride);
	}

	@Override
	public final void bindLayer(int index, int bufferId)
	{
		Output output = outputQueue[index];
		// Binds when the slot is stale or holds another id. After resetState the slot holds 0 and
		// is stale, so binding id 0 still goes through once, and later calls with the same id do
		// nothing.
		if (output.stale || boundBuffers[index] != bufferId)
		{
			bindBuffer(index, bufferId);
			output.stale = false;
		}
	}

	@Override
	public final void uploadSubBuffer(int index, ByteBuffer data, int offset, int length, int hint)
	{
		updateBuffer(index, data, offset, length, hint);
	}

	////////////////////////////////
	// Renderer3D
	////////////////////////////////

	@Override
	public void setTransform(Transform transform)
	{
		// null sets the model transform back to identity; either way viewDirty is raised so the
		// matrices are sent again.
		if (transform == null)
		{
			cameraTransform.reset();
		}
		else
		{
			cameraTransform.applyTransform(transform);
		}
		viewDirty = true;
	}

	@Override
	protected void onBind(BaseTransform projection)
	{
		// A null projection leaves identity; viewTransform is refreshed from getSecondaryBuffer on
		// every bind.
		if (projection == null)
		{
			modelTransform.reset();
		}
		else
		{
			modelTransform.applyTransform(projection);
		}
		viewTransform.applyTransform(getSecondaryBuffer());
		viewDirty = true;
	}

	/**
	 * Render passes need no device state of their own.
	 */
	@Override
	protected void onPassChanged(int pass)
	{
	}

	@Override
	public void setNode(int index, Transform2D component, Transform transform)
	{
		super.setNode(index, component, transform);
		// Raised after the base call, so the flag ends up true whatever the base did.
		nodes[index].dirty = true;
	}

	@Override
	protected void renderSlot(RenderSlot slot, BaseTransform transform)
	{
		// Reuses the binding at slot.index, which must be below matrixCount; owner and index are
		// copied in before setMatrix, and the slot is marked clean afterwards.
		MatrixBinding binding = lightBindings[slot.index];
		binding.owner = slot.owner;
		binding.index = slot.index;
		setMatrix(binding, transform);
		slot.dirty = false;
	}

	@Override
	public void applyState(VertexBuffer state)
	{
		// Only stored; beginDraw reads it at the next draw.
		vertexState = state;
	}

	@Override
	public void drawElements(int primitive, VertexArray indices, short[] counts)
	{
		// beginDraw must come first so that the program and attributes match the current state
		// before the subclass draws.
		beginDraw();
		draw(primitive, indices, counts);
	}

	/**
	 * Draws with the indices held in a GL element buffer: count indices of the given GL type.
	 */
	public final void drawIndexBuffer(int primitive, int bufferId, int count, int indexType, short[] counts)
	{
		beginDraw();
		// The element buffer must be bound on slot 1 before drawBuffer; mapPassIndex converts the
		// primitive into the mode value that drawBuffer takes.
		bindLayer(1, bufferId);
		drawBuffer(textureManager.mapPassIndex(primitive), count, indexType, counts);
	}

	/**
	 * Selects the program for the current vertex buffer and state, then points its attributes at
	 * the buffer's arrays.
	 */
	private void beginDraw()
	{
		VertexBuffer state = vertexState;
		// The hash is computed before prepareDraw, which reads it through getStateHash to pick a
		// program, and the vertex state is bound only after that.
		currentStateIndex = computeStateIndex(state);
		prepareDraw();
		bindVertexState(state);
	}

	private int computeStateIndex(VertexBuffer state)
	{
		// For example, a buffer with normals, two used light slots and coordinates for a textured
		// unit 0 gives NORMALS | LIGHTS | (2 << LIGHT_COUNT_SHIFT) | TEXTURE0.
		int hash = 0;
		if (state.getAttribute(2) != null)
		{
			hash |= StateFlags.NORMALS;
		}
		if (state.getAttribute(3) != null)
		{
			hash |= StateFlags.COLORS;
		}
		int lights = usedSlots;
		if (lights > 0)
		{
			hash |= StateFlags.LIGHTS | (lights << StateFlags.LIGHT_COUNT_SHIFT);
		}
		// Only the first two units can set texture bits, each needing a material and attribute 5
		// data for that unit; unit 1 sets TEXTURE0 << 1.
		for (int i = 0; i < textureUnitCount && i < 2; i++)
		{
			if (textureStates[i].material != null && state.getAttributeAt(5, i) != null)
			{
				hash |= StateFlags.TEXTURE0 << i;
			}
		}
		if (uniformSet != null)
		{
			hash |= StateFlags.FOG;
		}
		return hash;
	}

	////////////////////////////////
	// State used by subclasses
	////////////////////////////////

	/**
	 * The state bits of the next draw, see StateFlags.
	 */
	protected final int getStateHash()
	{
		return currentStateIndex;
	}

	/**
	 * Bit 64 is set when dithering is wanted.
	 */
	protected final int getCapabilities()
	{
		// The context settings are read on every call; when supportDithering is false the result
		// is 0.
		return getContext().getSettings().getBoolean("supportDithering") ? 64 : 0;
	}

	protected final Rect2D getViewport()
	{
		return getViewRect();
	}

	/**
	 * Stores the draw colour if it changed since it was last stored.
	 */
	protected final void commitAttributes()
	{
		// Converts only when the colour changed or the floats are marked dirty, for example after
		// invalidate.
		if (color != committedColor || matrixPaletteDirty)
		{
			setColorState(color);
		}
	}

	protected final void setColorState(int argb)
	{
		// committedColor records the value that was converted, and matrixPaletteDirty is raised on
		// every call.
		committedColor = argb;
		Pixels.writeUnitFloats(argb, 2, matrixPalette, 0);
		matrixPaletteDirty = true;
	}

	/**
	 * Keeps the position scale and bias and the texture coordinate transforms of the next draw.
	 */
	protected final void applyArrayTransforms(ScaleTransform transform, ScaleTransform[] texTransforms)
	{
		// Compared by reference, so only a different object raises viewDirty.
		if (transform != scaleTransform)
		{
			scaleTransform = transform;
			viewDirty = true;
		}
		for (int i = 0; i < textureUnitCount; i++)
		{
			// Units past the end of texTransforms, or every unit when it is null, get null: two
			// transforms and four units leave units 2 and 3 with none.
			ScaleTransform t = (texTransforms == null || i >= texTransforms.length) ? null : texTransforms[i];
			DrawState state = textureStates[i];
			// Only units whose transform changed are marked dirty.
			if (state.texture != t)
			{
				state.texture = t;
				state.dirty = true;
			}
		}
	}
}
