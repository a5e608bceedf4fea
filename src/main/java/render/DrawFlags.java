/*
 * Maps input flag bits to output bits over a base value; the padded form starts from 16.
 */
package render;

public abstract class DrawFlags {
	public static int buildFlags(int inputFlags, boolean clear, int base) {
		int i = inputFlags & 4;
		// Same as i != 0 || clear. For example, input 132 with clear false and base 16 gives
		// 16|2|64 = 82.
		if(i != 0 || (i == 0 && clear)) {
			base |= 2;
		}

		if((inputFlags & 128) != 0) {
			base |= 64;
		}

		if((inputFlags & 256) != 0) {
			base |= 32;
		}

		if((inputFlags & 32) != 0) {
			base |= 128;
		}

		return base;
	}

	public static int buildFlagsBase(int inputFlags, boolean clear) {
		return buildFlags(inputFlags, clear, 0);
	}

	public static int buildFlagsPadded(int inputFlags, boolean clear) {
		return buildFlags(inputFlags, clear, 16);
	}
}
