/*
 * Lists whole numbers as entries, formatting each through ChoiceSource.labelled.
 */
package app.choice;

import text.DefaultFont;

/**
 * The whole numbers from min to max under a label; entry i shows min + i.
 */
public class RangeSource extends DefaultFont {

	private final String label;
	private final int min;
	private final int max;

	public RangeSource(String label, int min, int max) {
		this.label = label;
		this.min = min;
		// A max below min is raised to min, so count is at least 1; min 3 and max 7 give 5
		// entries, with entry 2 showing 5.
		this.max = Math.max(min, max);
	}

	@Override
	public int count() {
		return max - min + 1;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		out.append(ChoiceSource.labelled(label, Integer.toString(min + clampIndex(index, count()))));
	}
}
