/*
 * Holds, unchanged after construction, the values that pick an animation set for a widget; the
 * getters return them as given.
 */
package app.anim;

/**
 * Names the animations of one widget type: the animation set resource, the widget's type and
 * subtype (-2 for any), the drawing mode, and a flat list of key and animation-id pairs, where a key
 * is the widget state the animation plays for.
 */
public class AnimationSpec {

	private final int type;
	private final int subType;
	private final int mode;
	private final String resourceName;
	/**
	 * The array is kept as passed, not copied, so a caller that later changes it changes this spec
	 * too.
	 */
	private final int[] keyAnimationPairs;

	public AnimationSpec(int type, int subType, int mode, String resourceName, int[] keyAnimationPairs) {
		this.type = type;
		this.subType = subType;
		this.mode = mode;
		this.resourceName = resourceName;
		this.keyAnimationPairs = keyAnimationPairs;
	}

	public final int getType() {
		return type;
	}

	public final int getSubType() {
		return subType;
	}

	public final int getMode() {
		return mode;
	}

	public final String getResourceName() {
		return resourceName;
	}
}
