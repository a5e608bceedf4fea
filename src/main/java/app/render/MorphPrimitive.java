/*
 * One mesh part: a geometry, the attribute set it is drawn with, and an optional base attribute
 * set from which a working clone was made. For bounds and ray tests it caches the geometry's index
 * data, tracked by change count, and a copy of the shared vertex values. updateBounds fills these
 * caches, computes the box and then drops them unless dirty bit 16 is set. intersect sets that bit
 * the first time it builds the caches, so after the first pick they are kept for later tests.
 * Swapping the geometry resets the cached version and marks the bounds stale.
 */
package app.render;

import app.geom.ScaleTransform;
import app.geometry.BoundingBox;
import app.geometry.MeshRaycast;
import app.geometry.Ray3D;
import app.ui.node.Node;
import app.util.CopyUtil;
import app.vecmath.Vector3;
import app.util.ArrayUtil;
import ui.ref.RefUtil;

public class MorphPrimitive extends Node
{
	// Temp Res
	private static final Ray3D scratchTransform = new Ray3D();
	
	// Components
	ParentElement attributeSet;
	DrawPrimitiveNode geometry;
	ParentElement baseAttributeSet;
	
	// Instancing Cache
	private short cachedVersion = -1;
	/**
	 * Index cache taken from the geometry's buffer; null when the geometry has no buffer, in which
	 * case bounds read vertices in order.
	 */
	private short[] cachedIndices;
	
	// Bounds
	BoundingBox boundsData;
	/**
	 * Set when the geometry is replaced and cleared at the end of updateBounds.
	 */
	private boolean boundsDirty;
	
	// Temp Storage
	private Object cachedValues;
	/**
	 * -1 means no per-part color; MorphMesh then uses the mesh color set once for all parts.
	 */
	int streamOffset = -1;
	
	// Protected Constructor
	protected MorphPrimitive(final RenderPipeline context) { super(context, 417); }
	
	public MorphPrimitive(final MorphPrimitive other)
	{
		super(other);
		this.boundsData = (BoundingBox) CopyUtil.copyOrNull(other.boundsData);
		this.boundsDirty = other.boundsDirty;
		this.setGeometry(other.geometry);
		this.setAttributeSet(other.attributeSet);
		this.cachedVersion = other.cachedVersion;
		this.cachedIndices = (short[]) ArrayUtil.copy(other.cachedIndices);
		this.cachedValues = ArrayUtil.copy(other.cachedValues);
		this.streamOffset = other.streamOffset;
	}
	
	/**
	 * Returns MAX_VALUE when there is no box, which intersect treats as a miss.
	 */
	private float intersectBounds(final Ray3D par1)
	{
		// Has Bounds
		if (boundsData == null)
			return Float.MAX_VALUE;
		
		// Intersect Ray Bounds
		return boundsData.intersectRay(par1, null);
	}
	
	/**
	 * Indices are refreshed only when the buffer's change count differs from the stored version; a
	 * size change allocates a new array, and otherwise data is transferred into the existing one.
	 */
	private void updateCache(final VertexArray va, final boolean force)
	{
		// For Each Component
		VertexArray component = geometry.buffer;
		if (component == null)
			cachedIndices = null;
		else
		{
			// Copy Data
			final short version = component.changeCount;
			if (version != cachedVersion)
			{
				// Store Cache Version
				cachedVersion = version;
				
				// Create / Copy Data
				if (cachedIndices == null || cachedIndices.length != component.getTotalComponents())
					cachedIndices = (short[]) component.createBuffer();
				else
					component.transferData(cachedIndices, 1, 0, component.getElementCount());
			}
		}
		
		// Create Data Array
		if (force || cachedValues == null)
		{
			// Create Data
			if (cachedValues == null || ArrayUtil.lengthOf(cachedValues) != va.getTotalComponents())
				cachedValues = va.createBuffer();
			else
				va.transferData(cachedValues, va.dataType, 0, va.getElementCount());
		}
	}
	
	public final float intersect(final Ray3D par1, final VertexBuffer data, final Vector3 par2)
	{
		// Require Attributes
		if (attributeSet == null)
			return Float.MAX_VALUE;
		
		// Intersect Ray
		final float distance = intersectBounds(par1);
		// The cheap box test runs first, so the full triangle raycast is reached only by rays that
		// hit the box.
		if (distance == Float.MAX_VALUE)
			return Float.MAX_VALUE;
		
		// Get Vertex Data
		final VertexArray va = data.getFirstAttribute();
		
		// Inverse Morphed Ray
		final ScaleTransform localToWorld = data.indexBuffer;
		Ray3D ray;
		// The ray is brought into the data's local space with the inverse transform, using a
		// static scratch ray so that no object is allocated per test.
		if (localToWorld == null || localToWorld.isIdentity())
			ray = par1;
		else
		{
			ray = scratchTransform;
			ray.copyFrom(par1);
			ray.invTransform(localToWorld);
		}
		
		// Compute Cache
		if (cachedValues == null)
		{
			// Raising bit 16 keeps the caches alive through later updateBounds calls, so repeated
			// picks don't rebuild them.
			setDirty(16);
			updateCache(va, false);
		}
		
		// Return Raycast
		return MeshRaycast.raycastMesh(cachedIndices, geometry.vertexData, cachedValues, -1, va.dataType, va.componentCount, va.componentCount, null, ray, null, par2);
	}
	
	/**
	 * Reports stale bounds when the geometry was swapped or its buffer's change count no longer
	 * matches the cached version; without geometry or buffer it is never stale.
	 */
	boolean needsBoundsUpdate()
	{
		// Is Dynamic Geometry
		if (boundsDirty)
			return true;
		
		// Has Dynamic Geometry
		final DrawPrimitiveNode geometry = this.geometry;
		if (geometry == null)
			return false;
		final VertexArray buffer = geometry.buffer;
		if (buffer == null)
			return false;
		
		// Geometry Revision Changed
		return buffer.changeCount != cachedVersion;
	}
	
	final boolean isReferencedBy(final Object par1)
	{
		return par1 == geometry || par1 == attributeSet;
	}
	
	public void releaseGeometry()
	{
		if (geometry != null)
			geometry.prepareStrip();
	}
	
	void setAttributeSet(final ParentElement par1)
	{
		// Replace Attributes
		if (par1 == attributeSet)
			return;
		// The old set is swapped for the new one through replaceAttached; setting the same set
		// again does nothing and raises no dirty bit.
		attributeSet = (ParentElement) RefUtil.replaceAttached(attributeSet, par1);
		setDirty(2);
	}
	
	public void setStreamOffset(final int par1)
	{
		streamOffset = par1;
	}
	
	void setGeometry(final DrawPrimitiveNode par1)
	{
		// Replace Mesh
		if (par1 == this.geometry)
			return;
		this.geometry = (DrawPrimitiveNode) RefUtil.replaceAttached(this.geometry, par1);
		// Resetting the version forces the next cache update to reload indices from the new
		// geometry.
		cachedVersion = -1;
		boundsDirty = true;
	}
	
	void updateBounds(final VertexBuffer data, final boolean force)
	{
		// Get Components
		final VertexArray va = data.getFirstAttribute();
		// An empty attribute sets the bounds to null, so the mesh leaves this part out of its
		// total box.
		final int count = va.getElementCount();
		
		// Has Count
		if (count == 0)
			this.boundsData = null;
		else
		{
			// Create Geometry Extent
			if (this.boundsData == null)
				this.boundsData = new BoundingBox();
			final BoundingBox bounds = this.boundsData;
			
			// Update Cache
			updateCache(va, force);
			
			// Recompute Bounds
			bounds.setEmpty();
			final short[] indexBuffer = cachedIndices;
			final Object valueBuffer = cachedValues;
			// Without indices, the first count vertices are read in order; with indices, every
			// cached index is used.
			int iCount = indexBuffer == null ? count : indexBuffer.length;
			bounds.transferData(indexBuffer, valueBuffer, 0, iCount, va.dataType, va.componentCount, va.componentCount);
			
			// Dispose Cache Data
			if (!isDirty(16))
			{
				// Without bit 16 the caches are used only for this pass, trading later reloads for
				// lower memory.
				cachedVersion = -1;
				cachedIndices = null;
				cachedValues = null;
			}
			
			// Apply Index Mapping
			final ScaleTransform localToWorld = data.indexBuffer;
			// The box is moved by the same transform as the vertices, so bounds and picks use
			// matching spaces.
			if (localToWorld != null)
				bounds.applyMatrix(localToWorld);
			
			// Scale Short Coordinates
			final SurfaceRenderer context = getCapabilities();
			// The scale is applied only when the setting is off and the attribute type is 1.
			if (!context.getSettings().getBoolean("supportTextureTransform") && va.dataType == 1)
				bounds.reserveScale(3.051851e-05F, 3.051851e-05F, 3.051851e-05F);
		}
		
		// Mark Bounds Clean
		boundsDirty = false;
	}
    
    @Override
    public Object copy() { return new MorphPrimitive(this); }
	
	// Initialization Methods
	public void copyBaseAttributes()
	{
		// Copy Base Attributes Clone
		baseAttributeSet = attributeSet;
		// The original set is kept as the base and attached here, while the part draws with a
		// copy, so later parameter writes leave the original unchanged; the part must already have
		// an attribute set.
		baseAttributeSet.onAttach();
		setAttributeSet((ParentElement) baseAttributeSet.copy());
	}
	
	public final ParentElement getAttributeSet() { return attributeSet; }
	public final DrawPrimitiveNode getGeometry() { return geometry; }
	
	// Other Methods
	protected SurfaceRenderer getCapabilities()
	{
		// Get Parent Context
		return ((RenderPipeline)getParent()).renderer;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Set Geometry/Appearance To Null
		if (geometry != null)
			setGeometry(null);
		if (attributeSet != null)
			setAttributeSet(null);
	}
}
