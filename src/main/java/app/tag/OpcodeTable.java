/*
 * Static mappings from numeric codes to small integer settings. Most methods test a few codes and
 * return a fixed default for any other code. mapTargetProperty and mapObjectType read the tables
 * instead.
 */
package app.tag;

import app.util.ArrayUtil;

public abstract class OpcodeTable {
	private static final int[] primaryCodes = new int[] { 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267,
			268, 269, 270, 271, 272, 273, 274, 275, 276 };
	/**
	 * It has the same length as primaryCodes, 21, so position i in each lines up as
	 * ArrayUtil.lookup receives them.
	 */
	private static final int[] secondaryCodes = new int[] { 19, 100, 18, 20, 101, 102, 103, 104, 105, 106, 107, 108, 14,
			16, 13, 109, 110, 111, 112, 12, 15 };
	/**
	 * mapObjectType indexes this table directly, so it covers codes 0 to 22.
	 */
	private static final int[] extendedCodes = new int[] { 1000, 201, 202, 412, 413, 402, 409, 408, 410, 13, 102, 407,
			403, 411, 400, 400, 414, 404, 401, 200, 405, 406, 420 };

	public static final int mapTargetProperty(int code) {
		return ArrayUtil.lookup(primaryCodes, code, secondaryCodes);
	}

	/**
	 * Codes outside 0 to 22, other than 255, throw ArrayIndexOutOfBoundsException. For example, 0
	 * gives 1000 and 255 gives 1001.
	 */
	public static final int mapObjectType(int code) {
		return (code == 255 ? 1001 : extendedCodes[code]);
	}

	public static int mapImageMode(int code) {
		return code == 33 ? 1 : 0;
	}

	public static int mapFogMode(int code) {
		return code == 80 ? 1 : 0;
	}

	public static final int mapCulling(int code) {
		switch (code) {
			case 161:
				return 1;
			case 162:
				return 2;
			default:
				return 0;
		}
	}

	public static final int mapProjection(int code) {
		switch (code) {
			case 49:
				return 1;
			case 50:
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * The default is 1, not 0, so code 129, for example, gives 1.
	 */
	public static final int mapBackgroundMode(int code) {
		switch (code) {
			case 128:
				return 0;
			case 130:
				return 2;
			case 131:
				return 3;
			default:
				return 1;
		}
	}

	public static final int mapWinding(int code) {
		return code == 169 ? 1 : 0;
	}

	/**
	 * Only 164 gives 0, and every other code gives 1.
	 */
	public static final int mapShading(int code) {
		return code == 164 ? 0 : 1;
	}

	public static final int mapBlendVariant(int code) {
		switch (code) {
			case 64:
				return 5;
			case 65:
				return 1;
			case 67:
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * 64 and 65 give 4, and 66 and 67 give 6. mapBlendVariant has no case for 66, so it returns 0
	 * there.
	 */
	public static final int mapBlendMode(int code) {
		switch (code) {
			case 64:
			case 65:
				return 4;
			case 66:
			case 67:
				return 6;
			default:
				return 1;
		}
	}

	public static int mapAlignTarget(int code) {
		switch (code) {
			case 145:
				return 1;
			case 146:
				return 2;
			case 147:
				return 3;
			case 148:
				return 4;
			default:
				return 0;
		}
	}

	public static int mapFilter(int code) {
		switch (code) {
			case 208:
				return 0;
			case 209:
				return 2;
			default:
				return 1;
		}
	}

	public static int mapRepeatMode(int code) {
		return code == 193 ? 1 : 0;
	}

	/**
	 * An input of 99 gives 0, while any code outside 96 to 100 gives 99.
	 */
	public static int mapImageFormat(int code) {
		switch (code) {
			case 96:
				return 3;
			case 97:
				return 4;
			case 98:
				return 5;
			case 99:
				return 0;
			case 100:
				return 2;
			default:
				return 99;
		}
	}
	/**
	 * 227 falls through to the default, so every code except 224, 225, 226 and 228 gives 3.
	 */
	public static final int mapTextureBlending(int code) {
		switch (code) {
			case 224:
				return 0;
			case 225:
				return 1;
			case 226:
				return 2;
			case 227:
			default:
				return 3;
			case 228:
				return 4;
		}
	}
	/**
	 * Codes 177 to 180 give the code minus 175, so 179 gives 4; any other code gives 1.
	 */
	public static int mapInterpolation(int code) {
		return code == 177 ? 2 : (code == 178 ? 3 : (code == 179 ? 4 : (code == 180 ? 5 : 1)));
	}

	public static int mapWrapping(int code) {
		return code == 240 ? 0 : 1;
	}

}
