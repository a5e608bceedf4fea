/*
 * Fills the first text of a pattern with one entry of a numbered string family, one entry for each
 * index.
 */
package app.content;

import app.res.ResourceKeys;
import app.res.StringTable;
import app.text2.Strings;
import text.DefaultFont;

/**
 * A pattern filled with one of count numbered texts: entry i puts the text numbered i of the family
 * starting at baseId into the pattern's "%0".
 */
public class FormattedText extends DefaultFont {

	private final StringTable strings;
	private final DefaultFont pattern;
	private final int baseId;
	private final int count;

	public FormattedText(StringTable strings, DefaultFont pattern, int baseId, int count) {
		this.strings = strings;
		this.pattern = pattern;
		this.baseId = baseId;
		// A count below 1 becomes 1, so there is always at least one entry.
		this.count = Math.max(count, 1);
	}

	@Override
	public int count() {
		return count;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		// The index goes through clampIndex with count before ResourceKeys.indexed builds the key;
		// both the entry and the pattern text are read anew on every call.
		String entry = strings.getString(ResourceKeys.indexed(baseId, clampIndex(index, count)));
		out.append(Strings.formatOne(pattern.getText(0), entry));
	}
}
