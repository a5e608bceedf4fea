/*
 * Static float[2] constants plus a length helper for loose 2D components. The constant arrays are
 * shared, so writing into any of them changes it for every user.
 */
package app.vecmath;

public abstract class Vector2Utils extends MathBase {
	
	public static final float[]
		ZERO=new float[] {
			0f, 0f
		},
		UNIT_X=new float[] {
			1f, 0f
		},
		UNIT_Y=new float[] {
			0f, 1f
		},
		NEG_UNIT_X=new float[] {
			-1f, 0f
		},
		NEG_UNIT_Y=new float[] {
			0f, -1f
		},
		ONE=new float[] {
			1f, 1f
		};
	
	public static float length(float x, float y) {
		float squaredLength=x*x+y*y;
		// Only an exact squared length of 1 skips sqrt. Vector3.length allows a tolerance instead.
		if (squaredLength==1f)
			return 1f;
		return (float)Math.sqrt(squaredLength);
	}
	
}
