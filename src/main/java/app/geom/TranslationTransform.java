/*
 * Composite transform that keeps three floats in rawArray, allocated lazily as zeros and filled by
 * Matrix4.getEulerAngles from axis-angle, two-vector or quaternion input. The two setRotation
 * variants add to the stored values instead of replacing them. Every setter sets bit 4 in flags
 * and increments version.
 */
package app.geom;

import app.math.MathUtil;
import app.vecmath.Vector3;

public class TranslationTransform extends CompositeTransform
{
	private final static float[] scratchArray = new float[3];
	
	public TranslationTransform()
	{
		super(128);
	}
	
	public TranslationTransform(final TranslationTransform other)
	{
		super(other);
	}
	
	@Override
	public void reset()
	{
		super.reset();
		
		final float[] matrix = rawArray;		
		
		// Zeroes the three stored values in place, and only when they are already allocated.
		if (matrix != null)
			System.arraycopy(MathUtil.ZERO_VECTOR3, 0, matrix, 0, 3);
	}

	@Override
	public void setColor(final float param1, final float param2, final float param3, final float param4)
	{
		if (rawArray == null)
			allocateMatrix();
		
		final Matrix4 tmp = CompositeTransform.SCRATCH_MATRIX;
		
		// Axis-angle goes to a matrix, and that matrix's Euler angles overwrite all three stored
		// values.
		tmp.setAxisAngleMatrix(param1, param2, param3, param4);
		tmp.getEulerAngles(rawArray);
		flags |= 4;
		version++;
	}

	@Override
	public void clearArray()
	{
		super.clearArray();
		
		final float[] matrix = rawArray;
		
		if (matrix != null)
			System.arraycopy(MathUtil.ZERO_VECTOR3, 0, matrix, 0, 3);
	}

	@Override
	public void setTwoVecs(final Vector3 param1, final Vector3 param2)
	{
		if (rawArray == null)
			allocateMatrix();
		
		final Matrix4 tmp = CompositeTransform.SCRATCH_MATRIX;
		
		tmp.setTwoVecs(param1, param2);
		tmp.getEulerAngles(rawArray);
		flags |= 4;
		version++;
	}
	
	@Override
	public void setFour(final float param1, final float param2, final float param3, final float param4)
	{
		if (rawArray == null)
			allocateMatrix();

		final Matrix4 tmp = CompositeTransform.SCRATCH_MATRIX;
		
		tmp.setRotationFromQuat(param1, param2, param3, param4);
		tmp.getEulerAngles(rawArray);
		flags |= 4;
		version++;
	}

	@Override
	public Object copy()
	{
		return new TranslationTransform(this);
	}

	@Override
	public void getArray(final float[] dst)
	{
		// A null rawArray yields four floats copied from MathUtil.IDENTITY_QUAT, so dst needs at
		// least four slots; otherwise getMatrixOrNull fills dst.
		if (rawArray == null)
			System.arraycopy(MathUtil.IDENTITY_QUAT, 0, dst, 0, 4);
		else
			getMatrixOrNull().getArray(dst);
	}

	@Override
	protected final void allocateMatrix()
	{
		rawArray = new float[3];
	}

	@Override
	protected final int getMatrixFlags()
	{
		return 1;
	}

	@Override
	public int getKind()
	{
		return 5;
	}

	protected void copyFrom(final TranslationTransform other)
	{
		super.copyFromComposite(other);
	}

	@Override
	public void setRotation(final int mode, final float param1, final float param2, final float param3, final float param4)
	{	
		if (rawArray == null)
			allocateMatrix();
		
		final Matrix4 tmp = CompositeTransform.SCRATCH_MATRIX;
		
		tmp.setAxisAngleMatrix(param1, param2, param3, param4);
		
		// Static scratch shared by all instances; the delta lands here so it can be added to the
		// stored angles instead of overwriting them.
		final float[] testScratchArray = scratchArray;
		
		tmp.getEulerAngles(testScratchArray);
		
		final float[] testRawArray = rawArray;
		
		// Component-wise sum; for example, stored {1,2,3} plus a delta of {0.5,0,0} gives
		// {1.5,2,3}.
		testRawArray[2] += testScratchArray[2];
		testRawArray[0] += testScratchArray[0];
		testRawArray[1] += testScratchArray[1];
		flags |= 4;
		version++;
	}

	@Override
	public void setRotationAxis(final int mode, final float eulerX, final float eulerY, final float eulerZ)
	{
		if (rawArray == null)
			allocateMatrix();
		
		final float[] testRawArray = rawArray;
		
		// Inputs land in rotated slots: eulerX goes to slot 2, eulerY to slot 0 and eulerZ to slot
		// 1, so eulerX 0.1 on stored {0,0,0} gives {0,0,0.1}.
		testRawArray[2] += eulerX;
		testRawArray[0] += eulerY;
		testRawArray[1] += eulerZ;
		flags |= 4;
		version++;
	}

	@Override
	protected void copyFromTransform(Transform other)
	{
		copyFrom((TranslationTransform) other);
	}
}
