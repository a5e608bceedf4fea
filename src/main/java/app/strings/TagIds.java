/*
 * Packs up to four characters of a tag into one int, the first in the top byte.
 */
package app.strings;

/**
 * Four-character tags as ints, first character in the top byte.
 */
public final class TagIds {

	private TagIds() {
	}

	/**
	 * Packs up to four characters; a shorter tag is padded with spaces.
	 */
	public static int tagId(String tag) {
		// Each step shifts the earlier bytes left and puts the next low 8 bits of a character into
		// the low byte. For example, "ab" becomes 0x61, 0x62, 0x20, 0x20, giving 0x61622020.
		// Characters after the fourth are ignored.
		int id = 0;
		for (int i = 0; i < 4; i++) {
			char c = i < tag.length() ? tag.charAt(i) : ' ';
			id = (id << 8) | (c & 0xFF);
		}
		return id;
	}
}
