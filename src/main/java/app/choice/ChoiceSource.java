/*
 * Formats entry i by looking up the text id at that position in the string table and joining it
 * with the label's first text through labelled, which RangeSource and SliderSource also use.
 */
package app.choice;

import app.res.StringTable;
import app.text2.Strings;
import text.DefaultFont;

/**
 * A labelled choice among texts from a string table: entry i shows the label with the text of
 * valueIds[i].
 */
public class ChoiceSource extends DefaultFont {

	private final StringTable strings;
	private final DefaultFont label;
	private final int[] valueIds;

	public ChoiceSource(StringTable strings, DefaultFont label, int[] valueIds) {
		this.strings = strings;
		this.label = label;
		this.valueIds = valueIds;
	}

	public final DefaultFont getLabel() {
		return label;
	}

	@Override
	public int count() {
		// At least 1, so a source with no ids still offers one entry, which formats to the label
		// with an empty value.
		return Math.max(valueIds.length, 1);
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		String value = valueIds.length == 0 ? "" : strings.getString(valueIds[clampIndex(index, valueIds.length)]);
		out.append(labelled(label != null ? label.getText(0) : null, value));
	}

	/**
	 * A label with a format spec takes the value at "%0"; any other label is followed by ": " and
	 * the value, and no label gives the value alone.
	 */
	static String labelled(String label, String value) {
		if (label == null || label.length() == 0) {
			return value;
		}
		if (Strings.hasFormatSpec(label)) {
			return Strings.formatOne(label, value);
		}
		// Label "Volume" with value "5" gives "Volume: 5".
		return label + ": " + value;
	}
}
