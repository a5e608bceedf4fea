/*
 * Always has exactly one entry. Null given at construction is stored as empty text, so formatting
 * and getText never meet null.
 */
package text;

/**
 * A single fixed text.
 */
public class TextLiteral extends DefaultFont {

	private final String text;

	/**
	 * Null counts as empty text.
	 */
	public TextLiteral(String text) {
		this.text = text == null ? "" : text;
	}

	@Override
	public int count() {
		return 1;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		// The index is ignored because the only entry is the text itself; any index clamps to it.
		out.append(text);
	}

	@Override
	public String getText(int index) {
		return text;
	}
}
