/*
 * Shows a single text, read from the string table by its id each time it is formatted, so changes
 * to the table show at once.
 */
package app.content;

import app.res.StringTable;
import text.DefaultFont;

/**
 * The text with a given id in a string table, looked up each time it is shown.
 */
public class ImageResource extends DefaultFont {

	private final StringTable strings;
	private final int id;

	public ImageResource(StringTable strings, int id) {
		this.strings = strings;
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	@Override
	public int count() {
		return 1;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		// The index is ignored, so every index gives the same text.
		out.append(strings.getString(id));
	}
}
