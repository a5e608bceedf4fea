/*
 * Gives each array element as one entry and clamps out-of-range indexes to the nearest element.
 */
package text;

/**
 * A list of fixed texts, one entry each.
 */
public class ComposedText extends DefaultFont {

	private final String[] texts;

	public ComposedText(String[] texts) {
		this.texts = texts;
	}

	@Override
	public int count() {
		return texts.length;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		// With three texts, index 5 reads entry 2 and index -1 reads entry 0. An empty array
		// breaks the rule that count is at least 1, and this line then throws.
		int i = index < 0 ? 0 : (index >= texts.length ? texts.length - 1 : index);
		out.append(texts[i]);
	}
}
