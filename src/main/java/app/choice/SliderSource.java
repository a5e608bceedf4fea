/*
 * Maps entry indices to evenly spaced float values and back, formatting each with a fixed number
 * of decimals under a label.
 */
package app.choice;

import app.text2.Strings;
import text.DefaultFont;

/**
 * Evenly spaced values from min to max under a label, in steps entries, each shown with the given
 * number of decimal places. For example (1, 2, 11, 2) gives 1.00, 1.10, ... 2.00.
 */
public class SliderSource extends DefaultFont {

	private final String label;
	private final int min;
	private final int max;
	private final int steps;
	private final int decimals;

	public SliderSource(String label, int min, int max, int steps, int decimals) {
		this.label = label;
		this.min = min;
		this.max = max;
		// At least one step; with one step every entry is min.
		this.steps = Math.max(steps, 1);
		this.decimals = decimals;
	}

	/**
	 * The value of entry index.
	 */
	public float valueAt(int index) {
		if (steps == 1) {
			return min;
		}
		// With the class example, index 3 gives 1 + 1 * 3 / 10 = 1.3; the float cast keeps the
		// division from truncating.
		return min + (max - min) * (float) clampIndex(index, steps) / (steps - 1);
	}

	/**
	 * The entry whose value is nearest to value.
	 */
	public int indexOf(float value) {
		if (steps == 1 || max == min) {
			return 0;
		}
		// Reverses valueAt and rounds: value 1.34 gives 0.34 * 10 / 1 = 3.4, which rounds to entry
		// 3.
		return clampIndex(Math.round((value - min) * (steps - 1) / (max - min)), steps);
	}

	@Override
	public int count() {
		return steps;
	}

	@Override
	public void formatValue(StringBuffer out, int index) {
		out.append(ChoiceSource.labelled(label, Strings.formatFloat(valueAt(index), decimals)));
	}
}
