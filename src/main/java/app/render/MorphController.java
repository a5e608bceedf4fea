/*
 * Blends a base vertex buffer with any number of weighted morph targets into a writable result
 * buffer. setBaseData, setTarget, setWeights and getResultData each raise a dirty bit (16, 64, 128
 * and 32), and 496 is the sum of those bits plus 256. computeMinIndex checks that sum and runs
 * rebuildCombined, which rebuilds the base copy when bit 16 is set and then adds every
 * non-zero-weighted target's delta on top. A combined MorphTarget holds the base values and also
 * serves as the shared delta source for every target. The class counts retain and release
 * callbacks in refCount.
 */
package app.render;

import app.ui.node.Node;
import app.util.CopyUtil;
import app.util.ArrayUtil;
import app.arrays.ArrayFactory;
import ui.ref.RefListener;
import ui.ref.RefUtil;

public class MorphController extends Node implements RefListener
{
	// Shared Weight Buffer
	private static float[] sharedWeights;
	
	// Data
	private VertexBuffer baseData;
	/**
	 * One slot per target; slots stay null until setTarget fills them, and rebuildCombined and
	 * setWeights read every slot.
	 */
	private MorphTarget[] targets;
	private byte weightCount;
	private short[] subset;
	/**
	 * Scratch array of the same length as the base delta data; the base is copied into it, then
	 * each target is added before it is written into the result attribute.
	 */
	private Object cachedData;
	/**
	 * Target whose data is the base buffer at weight 1; it is built with its copy flag (16) set,
	 * so its result is a plain copy of the base rather than a weighted difference.
	 */
	private MorphTarget combinedTarget;
	private VertexBuffer resultData;
	
	// References
	private byte refCount;
	
	/**
	 * par1 is the number of target slots and par2 is the data format handed to every MorphTarget
	 * and array the controller creates; all dirty bits are raised so the first evaluation builds
	 * everything.
	 */
	public MorphController(final int par1, final int par2)
	{
		super(null, 419);
		
		// Create Targets
		this.targets = new MorphTarget[par1];
		this.weightCount = (byte) par2;
		this.combinedTarget = new MorphTarget(this.weightCount, true);
		
		// Mark Dirty
		setDirty(496);
	}
	
	public MorphController(final MorphController other)
	{
		super(other);
		this.weightCount = other.weightCount;
		this.subset = (short[]) ArrayUtil.copy(other.subset);
		this.baseData = other.baseData;
		this.combinedTarget = (MorphTarget) CopyUtil.copyOrNull(other.combinedTarget);
		this.targets = (MorphTarget[]) ArrayUtil.copyInto(other.targets, new MorphTarget[other.targets.length]);
		// The array copy above only copies references, so each slot is replaced by its own copy of
		// the target.
		for (int i = getTargetCount() - 1; i >= 0; --i)
			this.targets[i] = (MorphTarget) CopyUtil.copyOrNull(other.targets[i]);
		this.resultData = (VertexBuffer) VertexBuffer.getWritable(other.resultData, true);
		this.refCount = other.refCount;
	}
	
	// Synchronizes The Morph Deltas
	private void rebuildCombined()
	{
		// Check If Combined Morph Dirty
		final VertexArray result = ((VertexBuffer)getResultData()).getFirstAttribute();
		// getResultData is called first so that the result buffer exists before anything is
		// written into it.
		final int targetCount = getTargetCount();
		Object baseData;
		// Bit 16 is raised by setBaseData; only then are the base arrays and the scratch array
		// reallocated.
		if (isDirty(16))
		{
			// Resize/Recreate Data
			final VertexBuffer baseMorph = this.baseData;
			final VertexArray baseResult = baseMorph.getFirstAttribute();
			this.combinedTarget.setTargetData(baseMorph);
			this.combinedTarget.setWeight(1.0f);
			baseData = MorphTarget.createData(baseResult, weightCount, subset);
			MorphTarget.fillData(baseData, baseResult, weightCount, subset, false);
			this.combinedTarget.setDeltaData(baseData);
			// The scratch array takes the length of the freshly filled base data, so later copies
			// and additions use the same length.
			cachedData = ArrayFactory.create(weightCount, ArrayUtil.lengthOf(baseData));
			
			// Reassign Morph Targets
			baseData = combinedTarget.getResultData();
			// Every target takes the combined target's result, which is the base, as the reference
			// it subtracts from, so each target's result becomes (target − base) × weight.
			for (int i = 0; i < targetCount; ++i)
				targets[i].setDeltaData(baseData);
		}
		else
			baseData = combinedTarget.getDeltaData();
		// Each pass starts the scratch array again from the unweighted base, so deltas from
		// earlier passes never pile up.
		ArrayUtil.copyInto(baseData, cachedData);
		clearDirty(496);
		
		// Add Embedded Morphs
		final int maxLen = ArrayUtil.lengthOf(cachedData);
		final short dType = result.dataType;
		boolean hadWeight = false;
		// Targets with weight 0 are skipped entirely; with two targets at weights 0 and 0.5, only
		// the second one's delta is added.
		for (int i = 0; i < targetCount; ++i)
		{
			// Apply Morph Weight
			final MorphTarget target = targets[i];
			if (target.getWeight() != 0.0f)
			{
				// Apply On Top Of Current Morph
				baseData = target.getResultData();
				// When a subset is set, no addition is done, but the weight still counts and the
				// base copy is written out.
				if (subset == null)
				{
					if (dType == 66)
						addWeightedInts((int[]) cachedData, (int[]) baseData, maxLen);
					else
						addWeightedFloats((float[]) cachedData, (float[]) baseData, maxLen);
				}
				hadWeight = true;
			}
		}
		// If every weight is 0, the result attribute is not rewritten and keeps whatever it last
		// held.
		if (hadWeight)
			result.writeData(0, cachedData, 0, result.getElementCount(), weightCount);
	}
	
	// Weighted Blend Helpers: each target's result is already its delta times its weight, in ints
	// 256 per unit of weight
	private static void addWeightedInts(final int[] dst, final int[] src, final int len)
	{
		// With weight 0.5 and a delta of 10, the target's stored value is 10 × 128 = 1280, and
		// shifting right by 8 adds 5 to the base.
		for (int j = 0; j < len; ++j)
			dst[j] += src[j] >> 8;
	}
	
	private static void addWeightedFloats(final float[] dst, final float[] src, final int len)
	{
		for (int j = 0; j < len; ++j)
			dst[j] += src[j];
	}
	
	// MorphTarget Methods
	public final int getTargetCount() { return this.targets.length; }
	
	// VertexArray Methods
	public final VertexBuffer getResultData()
	{
		// Check Null
		if (this.resultData == null)
		{
			// Resize/Create VBO
			this.resultData = VertexBuffer.ensureFormat(this.baseData, this.weightCount);
			// A new result buffer raises bit 32, so the next computeMinIndex rebuilds it;
			// setBaseData nulls it so that it is recreated in the new base's format.
			setDirty(32);
		}
		return this.resultData;
	}
	
	// MorphController Controller Methods
	final boolean containsTarget(final Object par1)
	{
		// Find Target
		return this.targets != null && ArrayUtil.indexOf(this.targets, par1) != -1;
	}
	
	public void setBaseData(final VertexBuffer par1)
	{
		// Set Base Data
		this.baseData = par1;
		this.resultData = null;
		setDirty(16);
	}
	
	public void setTarget(final int par1, final VertexBuffer par2)
	{
		// Get Current Data
		MorphTarget target = targets[par1];
		MorphTarget overrideTarget = null;
		VertexBuffer curData = target == null ? null : target.getTargetData();
		
		// Set Target Data
		VertexBuffer data = (VertexBuffer) RefUtil.replaceItem(this, par2, curData);
		if (data != null)
		{
			// Set New Target
			if (target == null)
				target = new MorphTarget(this.weightCount, false);
			target.setTargetData(data);
			overrideTarget = target;
		}
		
		// Set New Target
		targets[par1] = overrideTarget;
		setDirty(64);
	}
	
	/**
	 * par1 must hold at least as many values as there are targets, and every slot must already
	 * hold a target.
	 */
	public void setWeights(final float[] par1)
	{
		// Set Morph Weights
		int targetCount = getTargetCount();
		for (int i = 0; i < targetCount; ++i)
			targets[i].setWeight(par1[i]);
		setDirty(128);
	}
	
	public boolean applyValue(final int par1, final float[] par2)
	{
		// Parameter Methods
		int size;
		boolean ret = false;
		switch (par1)
		{
			case 107:
			{
				// Get Target Count
				size = getTargetCount();
				final int vSize = par2.length;
				// With 3 targets and values {a, b}, the static shared buffer becomes {a, b, 0}, so
				// the missing weights are zero; because the buffer is static, all controllers
				// share it.
				if (size <= vSize)
					setWeights(par2);
				else
				{
					// Resize Weights
					if (sharedWeights == null || sharedWeights.length < size)
						sharedWeights = new float[size];
					
					// Copy Weights
					System.arraycopy(par2, 0, sharedWeights, 0, vSize);
					
					// Clear Weights
					ArrayUtil.fill(sharedWeights, 0.0f, vSize, size - vSize);
					
					// Set Weights
					setWeights(sharedWeights);
				}
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public final void onRelease(final Object par1)
	{
		// Release Morph
		refCount--;
	}
	
	@Override
	public Object copy()
	{
		return new MorphController(this);
	}
	
	@Override
	public final void onRetain(final Object par1)
	{
		// On Retain
		refCount++;
	}
	
	public int computeMinIndex(final int par1)
	{
		// Evaluate Morph Targets
		if (isDirty(496))
			rebuildCombined();
		// The rebuild is a side effect; the method always returns 0.
		return 0;
	}
}
