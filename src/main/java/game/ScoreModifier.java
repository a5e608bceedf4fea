/*
 * Base class for score modifiers that carry a name and a label; the label defaults to the name
 * when null. modifyAll calls modify once for each listener and keeps the largest result, never
 * going below the input. With null listeners, modify is not called and the score comes back
 * unchanged.
 */
package game;

public abstract class ScoreModifier {
	private final String	modifierName, label;

	public ScoreModifier(String s, String s2) {
		modifierName	= s;
		if (s2 != null) {
			this.label	= s2;
		}
		else {
			this.label	= s;
		}
	}

	public final String getName() {
		return modifierName;
	}

	public abstract int getValue();

	protected abstract int modify(String key, int counter, int score, ScoreModifierListener listener);

	public int modifyAll(String key, int counter, int score, ScoreModifierListener[] listeners) {
		int result = score;

		if (listeners != null) {
			result = score;
			for (int i = 0; i < listeners.length; i++) {
				// Each call gets the original score, not the best result so far.
				int newScore = modify(key, counter, score, listeners[i]);

				if (newScore > result) {
					result = newScore;
				}
			}
		}
		return result;
	}
}
