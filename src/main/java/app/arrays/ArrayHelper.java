/*
 * Fills a caller's int array with consecutive ids of one text family.
 */
package app.arrays;

import app.res.ResourceKeys;

/**
 * Fills arrays of text ids.
 */
public final class ArrayHelper {

	private ArrayHelper() {
	}

	/**
	 * Puts the ids of a numbered text family in ids: ids[i] is the entry first + i of the family
	 * starting at base (see ResourceKeys.indexed).
	 */
	public static void fill(int base, int first, int[] ids) {
		// The array's length sets how many ids are made; with first 3 and length 2, ids gets
		// entries 3 and 4.
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ResourceKeys.indexed(base, first + i);
		}
	}
}
