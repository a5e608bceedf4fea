/*
 * Subclasses supply count and formatValue. Every other method builds on them: getText formats one
 * entry into a new buffer, toString shows entry 0, and visit formats each entry in turn and hands
 * its characters to a glyph.
 */
package text;

import font.render.Glyph;

/**
 * A source of display text: a list of count() entries, each written out by formatValue. Text
 * elements show the entry picked by their value, and fonts preload the characters of every entry
 * through visit.
 */
public abstract class DefaultFont {

	/** An empty text; the other names below are the same object, but DEFAULT. */
	public static final DefaultFont EMPTY = new TextLiteral("");
	/** A blank text (one space): it shows nothing but, unlike EMPTY, takes a line. */
	public static final DefaultFont DEFAULT = new TextLiteral(" ");
	/**
	 * These three names are the same object as EMPTY, so they compare equal with ==.
	 */
	public static final DefaultFont PLACEHOLDER = EMPTY;
	public static final DefaultFont STYLE_DEFAULT = EMPTY;
	public static final DefaultFont regular = EMPTY;

	/**
	 * Number of entries; at least 1.
	 */
	public abstract int count();

	/**
	 * Appends entry index to out. An index outside 0..count()-1 is clamped.
	 */
	public abstract void formatValue(StringBuffer out, int index);

	public final int getCount() {
		return count();
	}

	public String getText(int index) {
		// Subclasses may override this to skip the buffer, and getString and toString follow that
		// override.
		StringBuffer out = new StringBuffer();
		formatValue(out, index);
		return out.toString();
	}

	public final String getString(int index) {
		return getText(index);
	}

	/**
	 * Hands the characters of every entry to the glyph, so it can prepare them.
	 */
	public void visit(Glyph glyph) {
		// One buffer is reused for all entries and emptied before each one.
		StringBuffer out = new StringBuffer();
		int n = count();
		for (int i = 0; i < n; i++) {
			out.setLength(0);
			formatValue(out, i);
			int length = out.length();
			// Empty entries are skipped, so EMPTY hands the glyph nothing.
			if (length > 0) {
				// Each entry is copied into a new array of exactly its length.
				char[] chars = new char[length];
				out.getChars(0, length, chars, 0);
				glyph.appendText(chars, 0, length);
			}
		}
	}

	protected static int clampIndex(int index, int count) {
		// With count 4, index 7 gives 3 and -2 gives 0. A count of 0 gives -1.
		return index < 0 ? 0 : (index >= count ? count - 1 : index);
	}

	@Override
	public String toString() {
		return getText(0);
	}
}
