/*
 * Static helpers for 4-float arrays in homogeneous form: the *_POINT constants carry w = 1, and
 * the *_DIR constants carry w = 0. ONES has only three elements, unlike the other constants. The
 * constant arrays are shared and writable.
 */
package app.vecmath;

public abstract class Vector4Utils extends MathBase {
	
	public static final float[]
		ZERO=new float[] {
			0f, 0f, 0f, 0f
		},
		ORIGIN_W=new float[] {
			0f, 0f, 0f, 1f
		},
		UNIT_X_POINT=new float[] {
			1f, 0f, 0f, 1f
		},
		UNIT_Y_POINT=new float[] {
			0f, 1f, 0f, 1f
		},
		UNIT_Z_POINT=new float[] {
			0f, 0f, 1f, 1f
		},
		NEG_UNIT_X_POINT=new float[] {
			-1f, 0f, 0f, 1f
		},
		NEG_UNIT_Y_POINT=new float[] {
			0f, -1f, 0f, 1f
		},
		NEG_UNIT_Z_POINT=new float[] {
			0f, 0f, -1f, 1f
		},
		UNIT_X_DIR=new float[] {
			1f, 0f, 0f, 0f
		},
		UNIT_Y_DIR=new float[] {
			0f, 1f, 0f, 0f
		},
		UNIT_Z_DIR=new float[] {
			0f, 0f, 1f, 0f
		},
		NEG_UNIT_X_DIR=new float[] {
			-1f, 0f, 0f, 0f
		},
		NEG_UNIT_Y_DIR=new float[] {
			0f, -1f, 0f, 0f
		},
		NEG_UNIT_Z_DIR=new float[] {
			0f, 0f, -1f, 0f
		},
		ONES=new float[] {
			1f, 1f, 1f
		};

	public static float[] create() {
		return new float[4];
	}
	
	public static void homogenize(float[] array) {
		float wInverted;
		// Divides x, y and z by w and sets w to 1, so (2, 4, 6, 2) becomes (1, 2, 3, 1). A w of 0
		// yields infinities or NaN.
		wInverted=1f/array[3];
		array[0]*=wInverted;
		array[1]*=wInverted;
		array[2]*=wInverted;
		array[3]=1f;
	}
	
	public static void scale(float[] array, float scalar) {
		// Only x, y and z are scaled. w is left unchanged, so a point stays a point.
		array[0]*=scalar;
		array[1]*=scalar;
		array[2]*=scalar;
	}
	
	public static void copyAt(float[] dst, int dstOffset, float[] src, int srcOffset) {
		// Always copies exactly four floats. Either array being too short for its offset makes
		// System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(src, srcOffset, dst, dstOffset, 4);
		}
	
	public static void copy(float[] dst, float[] src) {
		copyAt(dst, 0, src, 0);
	}
	
}
