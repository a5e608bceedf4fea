/*
 * Holds one morph target's vertices and produces its weighted difference from a base delta array.
 * Setting the weight, target data or delta raises dirty bits, and getResultData clears them
 * lazily: bit 32 refills the vertex array from the target buffer, and bit 64 recomputes the
 * result. When bit 16 was raised at construction, the result is a plain copy of the vertices,
 * which MorphController uses for its base. Arrays are created on first read, so target data must
 * be set before getResultData or setSubset.
 */
package app.render;

import app.ui.node.Node;
import app.util.ArrayUtil;
import app.arrays.ArrayFactory;

public class MorphTarget extends Node
{
	// Target Data
	private float weight;
	/**
	 * Data type code passed to every array creation, copy and conversion; 66 selects the integer
	 * path.
	 */
	private byte weightIndex;
	
	// Data References
	private VertexBuffer targetData;
	/**
	 * Reference array that is subtracted from this target's vertices; it is shared from outside
	 * and not copied.
	 */
	private Object deltaData;
	private Object vertexData;
	private Object resultData;
	private short[] subset;
	
	/**
	 * par2 selects copy mode through bit 16, and bits 32 and 64 are raised so the first read fills
	 * both the vertices and the result.
	 */
	public MorphTarget(final int par1, final boolean par2)
	{
		super(418);
		this.weightIndex = (byte) par1;
		if (par2)
			setDirty(16);
		setDirty(96);
	}
	
	public MorphTarget(final MorphTarget other)
	{
		super(other);
		this.weightIndex = other.weightIndex;
		this.weight = other.weight;
		this.targetData = other.targetData;
		if (this.targetData != null)
			this.targetData.onAttach();
		this.deltaData = other.deltaData;
		this.vertexData = ArrayUtil.copy(other.vertexData);
		this.resultData = ArrayUtil.copy(other.resultData);
	}
	
	public static Object createData(final VertexArray poly, final int vboIndex, final short[] subset)
	{
		// Create Data Array
		return ArrayFactory.create(vboIndex, subset == null ? poly.getTotalComponents() : subset.length);
	}
	
	public static void fillData(final Object baseData, final VertexArray poly, final int vboIndex, final short[] subset, final boolean immutable)
	{
		// Copy Vertices
		if (subset != null)
			throw new IllegalStateException("MorphTargetData.setVertexSubset(): Unimplemented subset functionality!");
		final short dType = poly.dataType;
		// A matching type is transferred directly; otherwise a buffer of the attribute's own type
		// is created and converted into the requested type.
		if (vboIndex == dType)
			poly.transferData(baseData, vboIndex, 0, poly.getElementCount());
		else
			ArrayUtil.convert(poly.createBuffer(), dType, baseData, vboIndex, StereoUtil.bufferPoolA);
		if (immutable && vboIndex == 66)
		{
			fixByteOrder(baseData);
		}
	}
	
	private static void fixByteOrder(Object baseData)
	{
		int[] target = (int[]) baseData;
		ArrayUtil.fillInts(target, 8, 0, target.length);
	}
	
	private void rebuildVertices()
	{
		// Fill Vertex Data
		fillData(this.vertexData, this.targetData.getFirstAttribute(), this.weightIndex, this.subset, true);
		
		// Set Vertices Clean
		clearDirty(32);
		setDirty(64);
	}
	
	private static void computeDelta(final Object srcDeltas, final Object dstDeltas, final Object resDeltas, final int dataType, final float dqWeight)
	{
		// Weighted Difference Of Target And Base
		int i;
		if (dataType == 66)
		{
			final int[] baseDeltas = (int[]) srcDeltas;
			final int[] deltaWeights = (int[]) dstDeltas;
			final int[] finalVerts = (int[]) resDeltas;
			final int count = baseDeltas.length;
			// The weight is scaled to 256 per unit: 0.5 gives (int)(32768) >> 8 = 128, so a
			// difference of 10 is stored as 1280.
			final int intWeight = (int) (dqWeight * 65536.0F) >> 8;
			for (i = 0; i < count; ++i)
			{
				// Combine Morphs
				finalVerts[i] = (deltaWeights[i] - baseDeltas[i]) * intWeight;
			}
		}
		else
		{
			final float[] baseDeltas = (float[]) srcDeltas;
			final float[] deltaWeights = (float[]) dstDeltas;
			final float[] finalVerts = (float[]) resDeltas;
			final int count = baseDeltas.length;
			for (i = 0; i < count; ++i)
			{
				// Combine Morphs
				finalVerts[i] = (deltaWeights[i] - baseDeltas[i]) * dqWeight;
			}
		}
	}
	
	private void rebuildDelta()
	{
		// In copy mode the result mirrors the vertices without any weighting.
		if (isDirty(16))
			ArrayUtil.copyInto(vertexData, this.resultData);
		else
			computeDelta(this.deltaData, this.vertexData, this.resultData, this.weightIndex, this.weight);
		clearDirty(64);
	}
	
	// MorphController Methods
	public final Object getDeltaData() { return this.deltaData; }
	
	/**
	 * Order matters: arrays are created if missing, then the vertices are refilled, then the delta
	 * is computed from the fresh vertices.
	 */
	public final Object getResultData()
	{
		// Create Data Arrays
		if (resultData == null)
		{
			// Create Data Array
			this.setSubset((short[]) null);
		}
		
		// Synchronize VertexData
		if (isDirty(32))
			rebuildVertices();
		
		// Synchronize DeltaData
		if (isDirty(64))
			rebuildDelta();
		
		return this.resultData;
	}
	
	public final VertexBuffer getTargetData() { return this.targetData; }
	
	public final float getWeight() { return this.weight; }
	
	// MorphTarget Methods
	public void setDeltaData(final Object par1)
	{
		this.deltaData = par1;
		setDirty(64);
	}
	
	public void setTargetData(final VertexBuffer par1)
	{
		this.targetData = par1;
		setDirty(32);
	}
	
	public void setSubset(final short[] par1)
	{
		// Create Subset
		this.subset = par1;
		
		// Create Delta Arrays
		this.vertexData = MorphTarget.createData(this.targetData.getFirstAttribute(), this.weightIndex, par1);
		// The result array starts as a copy of the newly sized vertex array, so both always have
		// the same length.
		this.resultData = ArrayUtil.copy(this.vertexData);
		setDirty(32);
	}
	
	public void setWeight(final float par1)
	{
		// Set Weight
		if (par1 != this.weight)
		{
			// An unchanged weight raises no dirty bit, so setting the same weights again causes no
			// recompute.
			this.weight = par1;
			setDirty(64);
		}
	}
	
	// Prototype Methods
	@Override
	public Object copy()
	{
		return new MorphTarget(this);
	}
}
