/*
 * Gives the id of one member of a numbered family by rewriting the base's trailing decimal digits
 * in place.
 */
package app.res;

/**
 * Builds the ids of numbered texts. An id packs four ASCII characters, and a numbered family ends
 * in decimal digits; entry i of the family starting at base is base with i added to that number,
 * keeping its width. A base without trailing digits is returned as it is.
 */
public final class ResourceKeys {

	private ResourceKeys() {
	}

	public static int indexed(int base, int index) {
		int digits = 0;
		int number = 0;
		int scale = 1;
		while (digits < 4) {
			// Bytes are scanned from the lowest up, so byte 0 is the last character and holds the
			// ones digit.
			int c = (base >>> (digits * 8)) & 0xFF;
			if (c < '0' || c > '9') {
				break;
			}
			number += (c - '0') * scale;
			scale *= 10;
			digits++;
		}
		if (digits == 0) {
			return base;
		}
		int value = number + index;
		int id = base;
		for (int i = 0; i < digits; i++) {
			int shift = i * 8;
			// Only the original digit count is rewritten, so a carry beyond it is dropped: a base
			// ending in "99" plus 1 ends in "00".
			id = (id & ~(0xFF << shift)) | (('0' + value % 10) << shift);
			value /= 10;
		}
		return id;
	}
}
