/*
 * Holds one flag, fixed at construction, that says whether the root style is compact.
 */
package style;

/**
 * The style of a view context's root; a compact style uses the smaller scene coverage boxes.
 */
public class RootStyle {
	private final boolean compact;

	public RootStyle(boolean compact) {
		this.compact = compact;
	}

	public final boolean isCompact() {
		return compact;
	}
}
