/*
 * Mutable 3D float vector whose instance methods overwrite this in place, plus static component
 * helpers. Shared constant instances and a fixed pool of reusable temporaries sit alongside.
 * Pooled vectors work as a stack: each obtain must be matched by a later release before the slot
 * count runs out.
 */
package app.vecmath;

import app.io.DataReader;
import app.math.MathUtil;

import java.io.DataInput;
import java.io.IOException;

public class Vector3
extends MathBase {

	/**
	 * ORIGIN is the same object as ZERO. All constants are plain mutable instances shared by every
	 * caller.
	 */
	public static final Vector3
		ZERO=new Vector3(0f, 0f, 0f),
		ORIGIN=Vector3.ZERO,
		UNIT_X=new Vector3(1f, 0f, 0f),
		UNIT_Y=new Vector3(0f, 1f, 0f),
		UNIT_Z=new Vector3(0f, 0f, 1f),
		NEG_UNIT_X=new Vector3(-1f, 0f, 0f),
		NEG_UNIT_Y=new Vector3(0f, -1f, 0f),
		NEG_UNIT_Z=new Vector3(0f, 0f, -1f),
		ONE=new Vector3(1f, 1f, 1f);
	
	/**
	 * Writes out[offset], out[offset+1] and out[offset+2], so the array needs offset+2 to be a
	 * valid index.
	 */
	public static void writeVector(float[] out, float x, float y, float z, int offsetInclusive) {
		out[offsetInclusive+0]=x;
		out[offsetInclusive+1]=y;
		out[offsetInclusive+2]=z;
	}
	
	/**
	 * Returns a new, unpooled instance, or null for null input.
	 */
	public static Vector3 copyOf(Vector3 vec) {
		if (null==vec)
			return null;
		return new Vector3(vec);
	}
	
	// region ********** temporaries
	
	public static void releaseOne() {
		--poolIndex;
	}
	
	/**
	 * n must equal the number of obtain calls being undone. Releasing more than was obtained makes
	 * the index negative, and the next obtain then throws.
	 */
	public static void release(int n) {
		poolIndex-=n;
	}
	
	// hands out the next pooled instance, creating it lazily; callers release it again
	public static Vector3 obtain() {
		final Vector3[] pool=Vector3.pool;
		// Slots are created once and reused, so a returned vector still holds whatever values its
		// previous user left. obtain does not clear it.
		if (null==pool[poolIndex])
			pool[poolIndex]=new Vector3();
		return pool[poolIndex++];
	}
	
	public static Vector3 obtainCopy(Vector3 vec) {
		// Null input returns null without taking a pool slot.
		if (null==vec)
			return null;
		Vector3 result=obtain();
		result.copyFrom(vec);
		return result;
	}
	
	// endregion
	
	private static final float[] scratch=new float[3];
	
	private static int poolIndex=0;
	/**
	 * With 32 slots, the 33rd outstanding obtain throws ArrayIndexOutOfBoundsException.
	 */
	private static final Vector3[] pool=new Vector3[32];
	
	// region ********** construction
	
	public float x, y, z;
	
	public Vector3() {
		
	}
	
	public Vector3(float x, float y, float z) {
		this.x=x;
		this.y=y;
		this.z=z;
	}
	
	public Vector3(DataInput in)
	throws IOException {
		// Components are read as three floats in x, y, z order. An IOException from the reader
		// propagates out of the constructor.
		float[] tmp=DataReader.readFloats(in, 3);
		x=tmp[0];
		y=tmp[1];
		z=tmp[2];
	}
	
	public Vector3(Vector3 vec) {
		this.x=vec.x;
		this.y=vec.y;
		this.z=vec.z;
	}
	
	// endregion
	
	public static boolean allZero(float x, float y, float z) {
		// Exact comparison: -0f counts as zero, but tiny values such as 1e-30f do not.
		return (0f==(x)&&0f==(y)&&0f==(z));
	}
	
	public final boolean isZero() {
		return allZero(this.x, this.y, this.z);
	}
	
	public final void setZero() {
		this.x=this.y=this.z=0f;
	}
	
	public final void setOne() {
		this.x=this.y=this.z=1f;
	}
	
	public final boolean isOne() {
		return (1f==this.x&&1f==this.y&&1f==this.z);
	}
	
	public static float dot(float x0, float y0, float z0, float x1, float y1, float z1) {
		return x0*x1+y0*y1+z0*z1;
	}
	
	public static float length(float x, float y, float z) {
		float squaredLength=x*x+y*y+z*z;
		// A squared length within 1e-5 of 1 is reported as exactly 1. For example, (0.6, 0.8, 0)
		// gives 1 without a sqrt call. normalize relies on this to leave near-unit vectors alone.
		if (Math.abs(squaredLength-1f)<1e-05f)
			return 1f;
		return (float)Math.sqrt(squaredLength);
	}
	
	public final float length() {
		return Vector3.length(this.x, this.y, this.z);
	}
	
	public final void setLength(float length) {
		float currentLength=length();
		// A zero vector cannot be rescaled and stays zero. Otherwise the vector is scaled by the
		// ratio: (3, 4, 0) with setLength(10) is scaled by 2 to (6, 8, 0).
		if (0f==currentLength||currentLength==length)
			return;
		scale(length/currentLength);
	}
	
	public static float squaredLength(float x, float y, float z) {
		return x*x+y*y+z*z;
	}
	
	public final float lengthSquared() {
		return Vector3.squaredLength(this.x, this.y, this.z);
	}
	
	/**
	 * Computes (vec0 × vec1) × vec0. setCross rejects aliased targets, so temp must differ from
	 * vec0 and vec1, and out must differ from temp and vec0.
	 */
	public static void doubleCross(Vector3 vec0, Vector3 vec1, Vector3 temp, Vector3 out) {
		temp.setCross(vec0, vec1);
		out.setCross(temp, vec0);
	}
	
	// region ********** angle
	
	public final void setFromAngleAroundY(float referenceX, float referenceZ, float angleRadians) {
		float cos=(float)Math.cos(angleRadians);
		float sin=(float)Math.sin(angleRadians);
		// Rotates the reference (x, z) about the Y axis and zeroes y. With angle π/2 and reference
		// (1, 0), cos is 0 and sin is 1, giving (0, 0, -1).
		x= (referenceX*cos)+(referenceZ*sin);
		y=0f;
		z= (referenceZ*cos)-(referenceX*sin);
	}
	
	public final void setRotatedAroundY(Vector3 referenceVec, float angleRadians) {
		float cos=(float)Math.cos(angleRadians);
		float sin=(float)Math.sin(angleRadians);
		// The reference components are cached before x is written, so referenceVec may be this
		// vector.
		float refX=referenceVec.x;
		float refZ=referenceVec.z;
		x= (refX*cos)+(refZ*sin);
		y=referenceVec.y;
		z= (refZ*cos)-(refX*sin);
	}
	
	public final void setRotatedAroundZ(Vector3 referenceVec, float angleRadians) {
		float cos=(float)Math.cos(angleRadians);
		float sin=(float)Math.sin(angleRadians);
		rotateXY(referenceVec, cos, sin);
	}
	
	/**
	 * Takes a precomputed cos and sin so one rotation can be applied repeatedly without trig
	 * calls. The reference components are cached first, so referenceVec may be this. With cos 0
	 * and sin 1, (1, 0, z) becomes (0, 1, z).
	 */
	public final void rotateXY(Vector3 referenceVec, float cos, float sin) {
		float refX=referenceVec.x;
		float refY=referenceVec.y;
		x= (refX*cos)-(refY*sin);
		y= (refY*cos)+(refX*sin);
		z=referenceVec.z;
	}
	
	// endregion
	
	// region ********** arithmetic
	
	public final void set(float x, float y, float z) {
		this.x=x;
		this.y=y;
		this.z=z;
	}
	
	public final void setAll(float value) {
		set(value, value, value);
	}
	
	public final void copyFrom(Vector3 vec) {
		this.x=vec.x;
		this.y=vec.y;
		this.z=vec.z;
	}
	
	public final Vector3 readFrom(float[] array) {
		return readFrom(array, 0);
	}
	
	public final Vector3 readFrom(float[] array, int offsetInclusive) {
		// offsetInclusive is a local copy, so the increments do not affect the caller. Three slots
		// from the offset must exist.
		x=array[offsetInclusive++];
		y=array[offsetInclusive++];
		z=array[offsetInclusive ];
		return this;
	}
	
	/**
	signed normalized bytes: positive values divide by 127, the rest by 128
	*/
	public final void readFromBytes(byte[] array, int offsetInclusive) {
		float x, y, z;
		
		x=array[offsetInclusive+0];
		y=array[offsetInclusive+1];
		z=array[offsetInclusive+2];
		
		// Under these rules, 127 and -128 both map to exactly ±1, while -127 maps to about -0.992.
		this.x=x>0f?x/127f:x/128f;
		this.y=y>0f?y/127f:y/128f;
		this.z=z>0f?z/127f:z/128f;
	}

	/**
	signed normalized shorts: positive values divide by 32767, the rest by 32768
	*/
	public final void readFromShorts(short[] array, int offsetInclusive) {
		float x, y, z;
		
		x=array[offsetInclusive+0];
		y=array[offsetInclusive+1];
		z=array[offsetInclusive+2];
		
		// Under these rules, 32767 and -32768 both map to exactly ±1, and 0 stays 0.
		this.x=x>0f?x/32767f:x/32768f;
		this.y=y>0f?y/32767f:y/32768f;
		this.z=z>0f?z/32767f:z/32768f;
	}
	
	public final float[] toArray(float[] out) {
		return toArray(out, 0);
	}
	
	public final float[] toArray(float[] out, int offsetInclusive) {
		out[offsetInclusive++]=x;
		out[offsetInclusive++]=y;
		out[offsetInclusive ]=z;
		return out;
	}
	
	public final float getComponent(int axis) {
		// Any axis other than 1 or 2, such as 3 or -1, falls through the default branch to x
		// without an error.
		switch (axis) {
			default:
			case 0:
				return x;
			case 1:
				return y;
			case 2:
				return z;
		}
	}
	
	public final void setComponent(int axis, float val) {
		// Out-of-range axes also write x through the default branch.
		switch (axis) {
			default:
			case 0:
				x=val;
				break;
			case 1:
				y=val;
				break;
			case 2:
				z=val;
				break;
		}
	}
	
	public final void add(Vector3 vec) {
		this.x+=vec.x;
		this.y+=vec.y;
		this.z+=vec.z;
	}
	
	public final void setSum(Vector3 vec0, Vector3 vec1) {
		// Each component is read just before it is written, so this may be vec0 or vec1.
		// setDifference below behaves the same way.
		x=vec0.x+vec1.x;
		y=vec0.y+vec1.y;
		z=vec0.z+vec1.z;
	}
	
	public final void add(float x, float y, float z) {
		this.x+=x;
		this.y+=y;
		this.z+=z;
	}
	
	public final void addScaled(Vector3 vec, float scalar) {
		this.x+=(vec.x*scalar);
		this.y+=(vec.y*scalar);
		this.z+=(vec.z*scalar);
	}
	
	/**
	vec0-vec1
	*/
	public final void setDifference(Vector3 vec0, Vector3 vec1) {
		x=vec0.x-vec1.x;
		y=vec0.y-vec1.y;
		z=vec0.z-vec1.z;
	}
	
	public final void scale(float factor) {
		x*=factor;
		y*=factor;
		z*=factor;
	}
	
	/**
	result=result*scalar+vec
	*/
	public final void mulAdd(float scalar, float x, float y, float z) {
		this.x= (this.x*scalar)+x;
		this.y= (this.y*scalar)+y;
		this.z= (this.z*scalar)+z;
	}
	
	/**
	unary minus operator
	*/
	public final void negate() {
		x=-x;
		y=-y;
		z=-z;
	}
	
	public final void abs() {
		x=Math.abs(x);
		y=Math.abs(y);
		z=Math.abs(z);
	}
	
	public final float normalize() {
		float len, result;
		// Returns the length before scaling. For example, (3, 0, 4) returns 5 and becomes (0.6, 0,
		// 0.8). A zero vector, or one whose length snaps to 1 within tolerance, is left unchanged.
		len=length();
		result=len;
		if (0f!=result&&1f!=result)
			scale(1f/result);
		return result;
	}
	
	/**
	 * Takes scalar inputs, so aliasing with this vector cannot occur.
	 */
	public final void setCrossComponents(float x0, float y0, float z0, float x1, float y1, float z1) {
		x=y0*z1-z0*y1;
		y=z0*x1-x0*z1;
		z=x0*y1-y0*x1;
	}
	
	public final void setCross(Vector3 vec0, Vector3 vec1) {
		float x0, y0, z0, x1, z1;
		// x is written before vec0.x and vec1.x are read. If this is vec0 or vec1, the y and z
		// results use the new x, so the target must be a third vector.
		y0=vec0.y;
		z1=vec1.z;
		z0=vec0.z;
		x=y0*z1-vec1.y*z0;
		x1=vec1.x;
		x0=vec0.x;
		y=z0*x1-z1*x0;
		z=x0*vec1.y-vec0.y*x1;
	}
	
	public final void setRandomDirection() {
		float randX=0f, randY=0f, randZ=0f, len=0f;
		// retry until the vector is long enough to normalize safely
		while (len<1e-05f) {
			randX=MathUtil.nextSignedFloat();
			randY=MathUtil.nextSignedFloat();
			randZ=MathUtil.nextSignedFloat();
			len=Vector3.length(randX, randY, randZ);
		}
		// len is at least 1e-5 here, so the division is finite and the result has unit length.
		x=randX/len;
		y=randY/len;
		z=randZ/len;
	}
	
	public final int largestAxis() {
		// Components are compared by magnitude, so a large negative component can be the winning
		// axis.
		return MathUtil.indexOfLargest(Math.abs(x), Math.abs(y), Math.abs(z));
		}
	
	public final float dotWith(Vector3 other) {
		// Same formula as the static dot, applied to this and other.
		return (x*other.x)+(y*other.y)+(z*other.z);
		}
	
	// endregion
	
}
