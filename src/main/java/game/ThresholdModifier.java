/*
 * Modifier that acts only on its target key. When the current value minus the counter falls below
 * the threshold, the value is capped at the threshold, or passed to the listener to decide.
 */
package game;

public class ThresholdModifier extends ScoreModifier {
	private final String	targetKey;
	private final int		threshold;

	public ThresholdModifier(String name, String label, String targetKey, int threshold) {
		super(name, label);
		this.targetKey	= targetKey;
		this.threshold	= threshold;
	}

	@Override
	public final int getValue() {
		return threshold;
	}

	@Override
	protected int modify(String key, int counter, int currentVal, ScoreModifierListener listener) {

		if (key.equals(this.targetKey)) {

			int attempt = currentVal - counter;
			// Example: with threshold 10, counter 5 and current 12, the attempt of 7 is below 10,
			// so the result is min(12, 10) = 10 or the listener's value. With current 20, the
			// attempt is 15 and nothing changes.
			if (attempt < threshold) {
				attempt = currentVal < threshold ? currentVal : threshold;

				if (listener != null) {
					currentVal = listener.modify(this, counter, attempt);
				}
				else {
					currentVal = attempt;
				}
			}
		}

		return currentVal;
	}
}
