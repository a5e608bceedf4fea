/*
 * Composite transform that stores a rotation as a four-float quaternion in rawArray, which the
 * first setter that needs it allocates as identity. Each setter turns its input into that
 * quaternion, some through a shared scratch matrix, then sets bit 4 in flags and increments
 * version. getChild and setFlag share a static pool index: getChild with any argument but 1 hands
 * out the next pooled instance, and setFlag with any mode but 1 gives one back, so the two calls
 * must pair in stack order.
 */
package app.geom;

import app.math.MathUtil;
import app.quaternion.QuaternionUtil;
import app.vecmath.Vector3;

public class RotationTransform extends CompositeTransform
{
	/**
	 * Shared by every instance as input scratch for setRotation and setRotationAxis; each call
	 * overwrites it before multiplyBy reads it.
	 */
	private final static float[] tmpQuat = QuaternionUtil.createIdentity();
	private final static Matrix4 scratchMatrix = new Matrix4();
	private static int poolIndex = 0;
	/**
	 * Holds at most 16 pooled instances; a poolIndex past 15 makes getChild throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final static CompositeTransform[] pool = new CompositeTransform[16];
	
	public RotationTransform()
	{
		super(64);
	}
	
	public RotationTransform(final RotationTransform other)
	{
		super(other);
	}

	@Override
	public void reset()
	{
		super.reset();
		
		// The quaternion is reset to identity in place in the same array; nothing is allocated
		// while rawArray is still null.
		final float[] matrix = rawArray;
		
		if (matrix != null)
			System.arraycopy(QuaternionUtil.IDENTITY, 0, matrix, 0, 4);
	}

	@Override
	public void setColor(final float param1, final float param2, final float param3, final float param4)
	{
		if (rawArray == null)
			allocateMatrix();

		QuaternionUtil.set(rawArray, param1, param2, param3, param4);
		flags |= 4;
		version++;
	}

	@Override
	public void clearArray()
	{
		super.clearArray();
		
		final float[] matrix = rawArray;
		
		if (matrix != null)
			System.arraycopy(QuaternionUtil.IDENTITY, 0, matrix, 0, 4);
	}

	@Override
	public void setTwoVecs(final Vector3 param1, final Vector3 param2)
	{
		if (rawArray == null)
			allocateMatrix();
		
		// Builds a matrix from the two vectors, then writes its quaternion straight into rawArray.
		final Matrix4 tmp = CompositeTransform.SCRATCH_MATRIX;
		
		tmp.setTwoVecs(param1, param2);
		tmp.toQuaternion(rawArray);
		flags |= 4;
		version++;
	}

	@Override
	public void setThreeVecs(final Vector3 param1, final Vector3 param2, final Vector3 param3)
	{
		if (rawArray == null)
			allocateMatrix();
		
		final Matrix4 tmp = CompositeTransform.SCRATCH_MATRIX;
		
		tmp.setThreeVecs(param1, param2, param3);
		tmp.toQuaternion(rawArray);
		flags |= 4;
		version++;
	}

	@Override
	public void setFour(final float param1, final float param2, final float param3, final float param4)
	{
		if (rawArray == null)
			allocateMatrix();
		
		rawArray[0] = param1;
		rawArray[1] = param2;
		rawArray[2] = param3;
		rawArray[3] = param4;
		flags |= 4;
		version++;
	}

	@Override
	public Object copy()
	{
		return new RotationTransform(this);
	}

	@Override
	public void getArray(final float[] dst)
	{
		final float[] currentMatrix = rawArray;
		
		// A null rawArray means no rotation was ever set, so dst gets the identity quaternion; dst
		// needs at least four slots.
		if (currentMatrix == null)
			System.arraycopy(MathUtil.IDENTITY_QUAT, 0, dst, 0, 4);
		else
			QuaternionUtil.copyTo(currentMatrix, dst);
	}

	@Override
	protected final void allocateMatrix()
	{
		rawArray = QuaternionUtil.createIdentity();
		QuaternionUtil.setIdentity(rawArray);
	}

	@Override
	public Transform getChild(final int param)
	{
		// Argument 1 takes from the Matrix4 pool instead, and setFlag(1) returns it there.
		if (param == 1)
			return Matrix4.obtain(0);
		
		// Instances are pooled and handed out in stack order
		final CompositeTransform[] testPool = pool;
		final int currentIndex = poolIndex;
		final CompositeTransform out;
		
		// Slots are filled on first use and then reused, so a handed-out instance keeps whatever
		// state its last user left in it.
		if (testPool[currentIndex] == null)
			testPool[currentIndex] = out = new RotationTransform();
		else
			out = testPool[currentIndex];

		poolIndex++;
		return out;
	}

	@Override
	protected final int getMatrixFlags()
	{
		return 0;
	}

	@Override
	public int getKind()
	{
		return 4;
	}

	public void multiplyBy(final int mode, final float[] quat)
	{
		if (rawArray == null)
			allocateMatrix();
		
		// rawArray and quat are multiplied and the product is written back into rawArray, so the
		// rotation accumulates across calls.
		QuaternionUtil.multiply(rawArray, quat, rawArray);
		flags |= 4;
		version++;
	}

	protected void copyFrom(final RotationTransform other)
	{
		super.copyFromComposite(other);
	}

	@Override
	public void setFlag(final int mode)
	{
		// Undoes getChild with the same argument: 1 recycles the Matrix4, and any other value
		// steps poolIndex back by one.
		if (mode == 1)
			Matrix4.recycle(0);
		else
			poolIndex--;
	}
	
	@Override
	public void setRotation(final int mode, final float param1, final float param2, final float param3, final float param4)
	{
		final float[] quat = tmpQuat;
		
		QuaternionUtil.set(quat, param1, param2, param3, param4);
		multiplyBy(mode, quat);
	}

	@Override
	public void setRotationAxis(final int mode, final float eulerX, final float eulerY, final float eulerZ)
	{
		final Matrix4 tmp = scratchMatrix;
		
		// Uses its own static scratch matrix rather than CompositeTransform.SCRATCH_MATRIX, and
		// resets it before the Euler angles go in; the result then goes matrix to quaternion and
		// is composed like setRotation.
		tmp.reset();
		tmp.setEulerAngles(eulerX, eulerY, eulerZ);
		
		float[] quat = tmpQuat; 
		
		tmp.toQuaternion(quat);
		multiplyBy(mode, quat);
	}

	@Override
	protected void copyFromTransform(final Transform other)
	{
		copyFrom((RotationTransform) other);
	}
}
