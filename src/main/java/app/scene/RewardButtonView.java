/*
 * A slot-pair node with no behaviour of its own; its constructor passes every argument straight to
 * SlotPairNode.
 */
package app.scene;

/**
 * Content slot 524/2: a reward icon with its text, laid out like a slot pair.
 */
public class RewardButtonView extends SlotPairNode {

	public RewardButtonView(HomeScene context, int kind, int subKind) {
		super(context, kind, subKind);
	}
}
