/*
 * Turns a scene's stamp into progress for states 3 and 4. While the stamp divided by that state's
 * threshold is below 1, the ratio goes to the subclass's applyRatio. Once it reaches 1, a touch
 * since the last completion only snaps progress to 1. Otherwise the matrix resets, and then state
 * 3 moves the scene to depth 2 while state 4 finishes it.
 */
package ui.scene;

import app.touch.TouchEvent;

public abstract class HoldGesture extends StateListener {
	private int holdThreshold = 500;

	private int repeatThreshold = 500;

	private boolean fired = false;

	public HoldGesture() {
	}

	/**
	 * The copy takes both thresholds but starts with fired false.
	 */
	public HoldGesture(HoldGesture other) {
		super(other);
		holdThreshold = other.holdThreshold;
		repeatThreshold = other.repeatThreshold;
	}

	@Override
	protected void handleState(SceneBase scene, int state, int kind) {
		if (state == 3 || state == 4) {
			float ratio = computeRatio(scene, state);
			if (ratio < 1.0F) {
				applyRatio(scene, state, ratio);
			} else if (fired) {
				applyRatio(scene, state, 1.0F);
				fired = false;
			} else {
				scene.getMatrix().reset();
				if (state == 3) {
					scene.setDepth(2);
				} else if (state == 4) {
					scene.finish();
				}
			}
		}
	}

	/**
	 * Example: a stamp of 250 against the default threshold of 500 gives 0.5.
	 */
	protected float computeRatio(SceneBase scene, int state) {
		switch (state) {
			case 3:
				return (float) scene.getStamp() / (float) holdThreshold;
			case 4:
				return (float) scene.getStamp() / (float) repeatThreshold;
			default:
				return 0.0F;
		}
	}

	protected abstract void applyRatio(SceneBase scene, int state, float ratio);

	@Override
	public void onTouch(TouchEvent event, int kind, int state) {
		super.onTouch(event, kind, state);
		fired = true;
	}
}
