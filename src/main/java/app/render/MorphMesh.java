/*
 * Draws a mesh made of parts, each pairing a geometry with an attribute set, over one shared
 * vertex buffer. That buffer is either the base morph data or, once a MorphController exists, the
 * controller's blended result. getActiveData chooses between the two, and drawing, ray picking and
 * bounds all read from it. setTargets sizes the parts, attaches the base data and fills each part,
 * so allocateParts must run before setPrimitive or setAttributeSet. Parameter changes pass to the
 * superclass first, then to the controller, and codes 17 and 18 rewrite per-part attribute values
 * through cloned base attribute sets. hasEffect and queryEffectDepth also count the morph data,
 * the controller and each part's attribute set.
 */
package app.render;

import app.geom.CompositeTransform;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Ray3D;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.graphics.Pixels;
import app.loader.AbstractBinaryLoader;
import app.render2.RenderUtil;
import app.scene3.DirtyFlags;
import app.scene3.Stage;
import app.util.CopyUtil;
import app.util.FilteredBuffer;
import app.util.ObjectFactory;
import app.vecmath.Vector3;
import java.io.DataInput;
import java.io.IOException;
import ui.ref.RefUtil;

public class MorphMesh extends Node3D implements NodeRenderer
{
	// Temp Res
	private static final Vector3 scratchResult = new Vector3();
	private static final Vector3 bestResult = new Vector3();

	// Fields
	private VertexBuffer morphData;
	protected MorphPrimitive[] parts;
	private MorphController morphController;
	/**
	 * Last revision of the active buffer and last change count of its first attribute seen by
	 * applyFilter; -1 forces a full bounds pass the first time.
	 */
	private short lastVersion = -1;
	private short lastSecondaryVersion = -1;
	
	public MorphMesh(MorphMesh other)
	{
		super(other);
		// Parts are copied one by one, but the morph data stays shared with the source, which is
		// why it is attached again below.
		this.parts = (MorphPrimitive[]) CopyUtil.copyAll(other.parts, new MorphPrimitive[other.parts.length]);
		this.morphData = other.morphData;
		if (morphData != null)
			morphData.onAttach();
		this.lastVersion = other.lastVersion;
		this.lastSecondaryVersion = other.lastSecondaryVersion;
		this.morphController = (MorphController) CopyUtil.copyOrNull(other.morphController);
	}
	
	public MorphMesh(Stage factory, int par1, int par2, int par3)
	{
		this(factory, par1, par2, par3, 0);
	}
	
	protected MorphMesh(Stage factory, int par1, int par2, int partCount, int mCount)
	{
		super(factory, par1, par2);
		// Built from the factory, then parts are allocated; a controller is made only when a
		// positive morph count is given.
		setState(2, 132);
		
		allocateParts(partCount);
		if (mCount > 0)
			createMorphController(mCount);
	}
	
	private void applyAttributeFlags(int par1)
	{
		if (getAttributeSet(0).needsUpdate())
			setIntProperty(1, par1);
		// The same value is passed as both starting values, and each part then combines it with
		// its own base attribute indices.
		setStreamOffsets(par1, par1);
	}
	
	private void setStreamOffsets(int par1, int par2)
	{
		final int count = getPartCount();
		for (int i = 0; i < count; ++i)
		{
			final MorphPrimitive part = parts[i];
			if (part.baseAttributeSet == null)
			{
				part.copyBaseAttributes();
				part.attributeSet.refresh();
			}
			// par1 and par2 are reassigned inside the loop, so each part's values build on the
			// previous part's combined result and not on the original argument.
			par1 = Pixels.combine(part.baseAttributeSet.indexOfType(1), par1);
			par2 = Pixels.combine(part.baseAttributeSet.indexOfType(3), par2);
			part.attributeSet.setIntParam(1, par1);
			part.attributeSet.setIntParam(3, par2);
		}
	}
	
	/**
	 * Picks the nearest part hit by the ray, or uses a fixed offset along the unit Z axis when
	 * state bit 256 is set.
	 */
	@Override
	public void renderEffects(final Ray3D par1, final float par2, final FilteredBuffer par3)
	{
		if (isDirtyMask(2, 256))
			RenderUtil.renderWithOffset(this, Vector3.UNIT_Z, par2, par3, 0);
		else
		{
			final VertexBuffer data = getActiveData();
			final int length = this.parts.length;
			int index = -1;
			float distance = Float.MAX_VALUE;
			for (int i = 0; i < length; ++i)
			{
				final MorphPrimitive part = this.parts[i];
				final float partDistance = part.intersect(par1, data, scratchResult);
				// Misses and negative distances are skipped; a hit is kept only if it is strictly
				// nearer than the best so far, so on a tie the earlier part wins.
				if (!(partDistance >= 0.0f && partDistance < distance))
					continue;
				
				// Record Best
				distance = partDistance;
				bestResult.copyFrom(scratchResult);
				index = i;
			}
			
			// Check If Render
			if (index != -1)
				RenderUtil.renderWithOffset(this, bestResult, distance, par3, index);
		}
	}
	
	@Override
	protected BoundingBox applyFilter(final BoundingBox bounds, final BoundingBox par2)
	{
		final VertexBuffer data = getActiveData();
		
		// Validate Version
		VertexArray attribute = data.getFirstAttribute();
		final int length = parts.length;
		// A new buffer revision or a change of the first attribute's change count forces every
		// part to recompute; otherwise a part updates only when it reports stale bounds.
		boolean force = data.revision != lastVersion;
		if (force)
			lastVersion = data.revision;
		if (attribute.changeCount != lastSecondaryVersion)
		{
			force = true;
			lastSecondaryVersion = attribute.changeCount;
		}
		
		// Compute Bounds
		par2.setEmpty();
		boolean hadPart = false;
		for (int i = 0; i < length; ++i)
		{
			// VertexArray & Data Exists
			final MorphPrimitive part = parts[i];
			// Parts whose bounds end up null, such as those over an empty attribute, add nothing,
			// and if no part has bounds the method returns null instead of an empty box.
			if (force || part.needsBoundsUpdate())
				part.updateBounds(data, force);
			final BoundingBox bounds2 = part.boundsData;
			if (bounds2 != null)
			{
				par2.includeBox(bounds2);
				hadPart = true;
			}
		}
		
		// Return Bounds
		if (hadPart)
			return par2;
		else
			return null;
	}
	
	@Override
	public boolean applyValue(final int par1, final float[] par2)
	{
		// Set Param
		boolean ret = super.applyValue(par1, par2);
		if (!ret)
		{
			if (morphController != null)
				ret = morphController.applyValue(par1, par2);
		}
		// Codes 17 and 18 rewrite the part attributes and report success no matter what the
		// superclass or controller returned; every other code returns their combined result.
		switch (par1)
		{
			case 17: applyAttributeFlags(Pixels.argbFromFloats(1, par2, 0)); return true;
			case 18: applyAttributeFlags(Pixels.argbFromFloats(0, par2, 0)); return true;
			default: return ret;
		}
	}
	
	// MorphControl Methods
	public void createMorphController(final int par1)
	{
		// Every controller made here uses format 4; it is rebased on the current morph data so
		// that its result follows this mesh's base.
		morphController = new MorphController(par1, 4);
		morphController.setBaseData(morphData);
		DirtyFlags.set(this, 0, 256);
	}

	@Override
	public final void onRelease(final Object par1)
	{
		// Controller/Mesh Referenced
		for (int i = 0; i < parts.length; ++i)
			if (parts[i].isReferencedBy(par1))
				return;
		// Release notices for a part's own geometry or attributes are ignored; a notice for a
		// controller target decrements the controller's count and does not reach the node release.
		if (morphController != null && morphController.containsTarget(par1))
		{
			morphController.onRelease(par1);
			return;
		}
		
		// Default Node Release
		super.onRelease(par1);
	}
	
	@Override
	protected boolean hasEffect()
	{
		// Has Animation
		if (super.hasEffect())
			return true;
		
		// Has Handler
		CountedNode anim = morphData;
		if (anim != null && anim.hasHandler())
			return true;
		
		// Has Animation
		if (morphController != null)
			return true;
		
		// Has Track Animation
		for (int i = 0; i < parts.length; ++i)
		{
			anim = parts[i].attributeSet;
			if (anim != null && anim.hasHandler())
				return true;
		}
		
		// No
		return false;
	}
	
	@Override
	protected int queryEffectDepth(final int par1)
	{
		// Has Handler
		int min = super.queryEffectDepth(par1);
		CountedNode anim = morphData;
		if (anim != null)
		{
			final int hMin = anim.measure(par1);
			if (hMin < min)
				min = hMin;
		}
		
		// Has Animation
		if (morphController != null)
		{
			// Asking the controller also rebuilds its blended data, and since it returns 0 the
			// depth never goes above 0 while a controller exists.
			final int mMin = morphController.computeMinIndex(par1);
			if (mMin < min)
				min = mMin;
		}
		
		// Has Track Animation
		for (int i = 0; i < parts.length; ++i)
		{
			anim = parts[i].attributeSet;
			if (anim == null)
				continue;
			final int tMin = anim.measure(par1);
			if (tMin < min)
				min = tMin;
		}
		return min;
	}
	
	public final MorphPrimitive getPart(final int par1)
	{
		return this.parts[par1];
	}
	
	@Override
	public Object copy()
	{
		return new MorphMesh(this);
	}
	
	public final ParentElement getAttributeSet(final int par1)
	{
		return this.parts[par1].attributeSet;
	}
	
	public final DrawPrimitiveNode getPrimitive(final int par1)
	{
		return this.parts[par1].getGeometry();
	}
	
	public final MorphController getMorphController()
	{
		return morphController;
	}
	
	public final int getPartCount() { return this.parts.length; }
	
	/**
	 * Readers of vertex data should go through this method, so that the blended result replaces
	 * the base once a controller is present.
	 */
	protected VertexBuffer getActiveData()
	{
		// Has Morph Controller
		if (morphController != null)
			return morphController.getResultData();
		
		// Render Base Morph
		return morphData;
	}
	
	public final VertexBuffer getMorphData()
	{
		return morphData;
	}
	
	public void updateMorphs()
	{
		// Check Can Clear Matrix
		if (morphData.getRefCount() == 1 && morphData.indexBuffer != null)
		{
			// The local transform is moved into the morph data's transform only when this mesh is
			// its single holder, the data has a transform, the child flags are 1, 2 or 3, and the
			// uniform scale is not the MAX_VALUE marker; the matrix is cleared afterwards.
			final Transform coord = this.getMatrix();
			if (coord instanceof CompositeTransform)
			{
				final CompositeTransform comp = (CompositeTransform) coord;
				final int flags = comp.getChildFlags();
				if (flags == 1 || flags == 2 || flags == 3)
				{
					final Transform locCoord = comp.getChild();
					if (locCoord.getUniformScale() != Float.MAX_VALUE)
					{
						morphData.indexBuffer.setFrom(1, locCoord);
						comp.clearMatrix();	
					}
				}
			}
		}
		
		// Update Morph
		if (morphData.hasDirtyData())
			morphData.flush();
		
		// Release Geometry Data
		for (int i = 0; i < parts.length; ++i)
			this.parts[i].releaseGeometry();
	}
	
	// Initialization Methods
	protected void applyParameters(final Mesh par1)
	{
		// Create Material
		final RenderPipeline factory = getEnvironment();
		final VertexBuffer baseMaterial = factory.createMaterialWithBindings(par1.positions, par1.normals, par1.colors, par1.vertexBuffers, 0);
		
		// Set Mesh Data
		setTargets(baseMaterial, par1.indexBuffers, par1.vertexArrays);
	}
	
	protected void setSingleTarget(final VertexBuffer par1, final DrawPrimitiveNode par2, final ParentElement par3)
	{
		final DrawPrimitiveNode[] primitives = new DrawPrimitiveNode[]{par2};
		final ParentElement[] attributes = new ParentElement[]{par3};
		setTargets(par1, primitives, attributes);
	}
	
	protected void setTargets(final VertexBuffer par1, final DrawPrimitiveNode[] par2, final ParentElement[] par3)
	{
		// Set Primitives & Attributes
		final int size = par2.length;
		// Parts are sized before the data and per-part setters run, because those setters index
		// into the parts array.
		allocateParts(size);
		setMorphData(par1);
		for (int i = 0; i < size; ++i)
		{
			setPrimitive(i, par2[i]);
			setAttributeSet(i, par3[i]);
		}
	}
	
	public void setAttributeSet(final int par1, final ParentElement par2)
	{
		parts[par1].setAttributeSet(par2);
		markDirty();
		DirtyFlags.set(this, 0, 256);
	}
	
	public void setPrimitive(final int par1, final DrawPrimitiveNode par2)
	{
		parts[par1].setGeometry(par2);
		markDirty();
	}
	
	public void clearAttributeSets()
	{
		ParentElement attr;
		int partCount = getPartCount();
		for (int partIdx = 0; partIdx < partCount; ++partIdx)
		{
			attr = getAttributeSet(partIdx);
			if (attr == null)
				continue;
			int attrCount = attr.getChildCount();
			for (int idx = 0; attrCount > 0 && idx < attr.children.length; ++idx)
				if (attr.children[idx] != null)
					attr.children[idx].clear();
		}
	}
	
	public void allocateParts(final int par1)
	{
		// Exists
		if (parts != null && par1 == parts.length)
			return;
		
		// Create Parts
		final ObjectFactory factory = getEnvironment();
		// A size change replaces the whole array with new parts from the factory, so any geometry
		// and attributes set earlier must be set again.
		this.parts = new MorphPrimitive[par1];
		for (int i = 0; i < par1; ++i)
			this.parts[i] = (MorphPrimitive) factory.createSimpleObject(417);
	}
	
	public void setMorphData(final VertexBuffer data)
	{
		// Set Data
		morphData = (VertexBuffer) RefUtil.replaceItem(this, data, morphData);
		
		// Base Morph Controller
		if (morphController != null)
			morphController.setBaseData(morphData);
		
		// Base Rendering
		DirtyFlags.set(this, 0, 256);
		// Rebasing the controller raises its base-dirty bit, so its result is rebuilt from the new
		// data on the next evaluation.
		markDirty();
	}
	
	public void applyMatrix(final Transform transform)
	{
		getMorphData().applyTo(transform);
		markDirty();
		reset();
	}
	
	public void releaseAttributeSets()
	{
		// For Each Attribute
		final RenderPipeline context = getEnvironment();
		final int partCount = getPartCount();
		for (int i = 0; i < partCount; ++i)
		{
			// Release Part
			final ParentElement attribute = (ParentElement) getAttributeSet(i);
			if (attribute != null)
				context.registerBuffer(attribute);
		}
	}
	
	@Override
	public void renderTo(final DrawContext par1, final Transform transform, final int par3)
	{
		// Has Parts
		if (this.parts.length > 0)
		{
			// Render Base
			final Renderer3D renderer = (Renderer3D) par1;
			// The pass, the color, the transform and the buffer state are set once, before the
			// per-part loop.
			renderer.setPass(getStateValue(6));
			final VertexBuffer data = getActiveData();
			final int base = getCombinedColor();
			
			// Set Color
			int diffuse = base;
			// A buffer color of -1 means no tint; otherwise it is combined into the node's color.
			if (data.colorValue != -1)
				diffuse = Pixels.combine(diffuse, data.colorValue);
			// When the first part has no stream offset, the base color is set once for all parts;
			// parts with an offset set their own combined color below.
			if (parts[0].streamOffset == -1)
				renderer.setColor(diffuse, par3);
			
			// Render Shapes In Conformation
			renderer.setTransform(transform);
			renderer.applyState(data);
			
			// Render Each Mesh Part
			for (int i = 0; i < parts.length; ++i)
			{
				// Parts without an attribute set are not drawn; the others apply their attributes
				// first and then draw their geometry.
				final MorphPrimitive part = parts[i];
				if (part.attributeSet == null)
					continue;
				
				// Render With Attributes
				if (part.streamOffset != -1)
					renderer.setColor(Pixels.combine(diffuse, part.streamOffset), par3);
				part.attributeSet.render(renderer, par3);
				part.geometry.drawTo(renderer);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Passing null to replaceItem drops this mesh's hold on the morph data, and each part is
		// destroyed afterwards.
		super.onDestroy();
		
		// Unlink Morph Data
		morphData = (VertexBuffer) RefUtil.replaceItem(this, null, morphData);
		
		// Destroy Parts
		for (int i = 0; i < parts.length; ++i)
			parts[i].destroy();
	}
	
	/**
	 * After the superclass reads its elements, the loader converts item type 400 into this mesh
	 * from the same stream.
	 */
	@Override
	public void readFrom(final DataInput par1, final AbstractBinaryLoader par2) throws IOException
	{
		// Read Elements
		super.readFrom(par1, par2);
		
		// Read Parameters
		par2.convertItem(400, this, par1);
	}

	/**
	 * Same as setColor: sets colour slot index.
	 */
	public final void setColorAt(final int index, final int color)
	{
		setColor(index, color);
	}

	/**
	 * Registers the appearances of the parts with the pipeline once the mesh is set up.
	 */
	public final void finish()
	{
		// Must run after the parts have their attribute sets; parts with no attribute set are
		// skipped.
		releaseAttributeSets();
	}
}
