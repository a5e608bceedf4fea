/*
 * Criteria live in three fields set by configure; until it is called all are 0, so every SceneNode
 * passes and anything else fails.
 */
package widgets;

import app.scene3.SceneNode;
import app.util.Filter;

/**
 * Accepts scene nodes by kind and flags: the kind must match unless it is 0, every required flag
 * must be set and no excluded flag may be.
 */
public class BaseFilter extends Filter {
	private int kind;
	private int required;
	private int excluded;

	public final void configure(int kind, int required, int excluded) {
		this.kind = kind;
		this.required = required;
		this.excluded = excluded;
	}

	@Override
	public boolean accept(Object value) {
		if (!(value instanceof SceneNode)) {
			return false;
		}
		SceneNode node = (SceneNode) value;
		int flags = node.getFlags(0);
		// Only flag word 0 is tested: with required 0b0110 and excluded 0b0001, flags 0b1110 pass
		// but 0b0111 fail on the excluded bit.
		return (kind == 0 || node.kind() == kind) && (flags & required) == required && (flags & excluded) == 0;
	}
}
