/*
 * Formats entry i as the string-table text of the id at that position, with no label.
 */
package app.choice;

import app.res.StringTable;
import text.DefaultFont;

/**
 * A choice among texts from a string table, without a label.
 */
public class IdChoices extends DefaultFont {

	private final StringTable strings;
	private final int[] ids;

	public IdChoices(StringTable strings, int[] ids) {
		this.strings = strings;
		this.ids = ids;
	}

	@Override
	public int count() {
		return Math.max(ids.length, 1);
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		// With no ids, the single entry that count reports writes nothing.
		if (ids.length > 0) {
			out.append(strings.getString(ids[clampIndex(index, ids.length)]));
		}
	}
}
