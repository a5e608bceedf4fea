/*
 * Holds a fixed array of texts that are set by index, and appends the chosen text when formatted.
 */
package app.content;

import text.DefaultFont;

/**
 * A fixed number of texts set one by one; an entry not yet set is empty.
 */
public class LabelList extends DefaultFont {

	private final String[] entries;

	public LabelList(int count) {
		// There is at least one slot, even for a count of 0 or less.
		this.entries = new String[Math.max(count, 1)];
	}

	public void setEntry(int index, String text) {
		// Nothing clamps here, so an index outside the array throws.
		entries[index] = text;
	}

	@Override
	public int count() {
		return entries.length;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		String text = entries[clampIndex(index, entries.length)];
		if (text != null) {
			out.append(text);
		}
	}
}
