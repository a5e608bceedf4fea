package app.content;

import text.DefaultFont;

/**
 * A text that shows a count.
 */
public abstract class CountText extends DefaultFont {

	/**
	 * The text for count.
	 */
	public abstract String format(int count);
}
