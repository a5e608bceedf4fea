/*
 * Formats a count into a pattern and lists every count of a range as an indexed entry.
 */
package app.content;

import app.text2.Strings;

/**
 * A pattern whose "%0" takes a count from min to max; entry i shows min + i. Counts outside the
 * range are clamped.
 */
public class CountTextImpl extends CountText {

	private final String pattern;
	private final int min;
	private final int max;

	public CountTextImpl(String pattern, int min, int max) {
		this.pattern = pattern;
		this.min = min;
		// When max is below min it is raised to min, so count() is at least 1; with min 3 and max
		// 1, only 3 is shown.
		this.max = Math.max(min, max);
	}

	@Override
	public String format(int count) {
		// Example: with min 1 and max 5, format(0) shows 1 and format(9) shows 5.
		int value = count < min ? min : (count > max ? max : count);
		return Strings.formatOne(pattern, new Integer(value));
	}

	@Override
	public int count() {
		return max - min + 1;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		// The index is first passed through clampIndex with count(), then offset by min.
		out.append(format(min + clampIndex(index, count())));
	}
}
