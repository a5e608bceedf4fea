/*
 * Drives a timed count shown after a level, using a three-phase state in scoreCount that advances
 * from the status callback while the scene sits at depth 2. onShown resets it through resetCount.
 * Phase 0 waits for the play count to pass threshold. Phase 1 hands each status step to onTick for
 * subclasses to count. Phase 2 plays the finish sound once. While counting, updateCountdown
 * repeats the tick sound, and setCurrentScore plays the grade sound whenever a grade is set.
 */
package app.scene;

import text.DefaultFont;
import app.scene3.SceneNode;
import app.units.MoveOrder;
import app.units.SoundEntry;
import app.units.SoundPlayer;
import game.LevelScreen;
import game.ScoredLevel;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;

public class CountdownScene extends GameWorldCompletedScene {

	protected static final int baseSceneId = SceneBase.nextSceneId();

	private int scoreCount;
	private int lastTickTime;
	private boolean finishShown;
	private int countdownTimer;
	private int displayedValue;
	private int currentScore;

	/**
	 * Phase 0 moves on only once getPlayCount is above this value, so at 200 a play count of 201
	 * starts phase 1.
	 */
	private int threshold = 200;
	/**
	 * Scales the tick sound's duration into the wait before that sound repeats in updateCountdown.
	 */
	private float decayFactor = 0.5f;

	/**
	 * One order object is reused for every sound this scene plays, and each use prepares it again
	 * before play.
	 */
	private final MoveOrder moveOrder = new MoveOrder();
	private final int minEventId;
	private final int maxEventId;
	private final int listLength;

	public CountdownScene(HomeScene manager, int sceneId, int slot, SceneArgs args, DefaultFont countText, DefaultFont countFinishText, DefaultFont gradeText, DefaultFont gradeFinishText) {
		super(manager, sceneId, slot, args);

		this.setFlags(3, 1);

		final LevelScreen panel = this.getLevelRef();
		final ScoredLevel worldRoot = this.getScoredLevelRef();
		this.minEventId = panel.getStep();
		this.maxEventId = panel.getCurrentStep();
		this.listLength = worldRoot.getScoreOverride();
		SoundPlayer sounds = this.getCachedFrame();
		// Non-null texts fill slots 1 to 4 of sound group 0 in argument order. updateCountdown
		// plays slot 1, setCurrentScore plays slot 3 and phase 2 plays slot 4.
		if (countText != null) {
			sounds.setSound(0, 1, null, countText);
		}

		if (countFinishText != null) {
			sounds.setSound(0, 2, null, countFinishText);
		}

		if (gradeText != null) {
			sounds.setSound(0, 3, null, gradeText);
		}

		if (gradeFinishText != null) {
			sounds.setSound(0, 4, null, gradeFinishText);
		}

		// The layers are set only when at least one sound was registered.
		if (sounds.getSoundCount(0) > 0) {
			this.setLayer(0, baseSceneId);
			this.setLayer(1, 0);
		}
	}

	/**
	 * Starts the count over; runs each time the scene is shown, once its content is made.
	 */
	protected void resetCount() {
		this.displayedValue = 0;
		this.currentScore = Integer.MIN_VALUE;
		this.resetScoreCount(0);
	}

	protected final int getListLength() {
		return this.listLength;
	}

	public final int getCurrentScore() {
		return this.currentScore;
	}

	protected final int getScoreCount() {
		return this.scoreCount;
	}

	protected final int getDisplayedValue() {
		return this.displayedValue;
	}

	protected final int getMinEventId() {
		return this.minEventId;
	}

	protected boolean canContinue() {
		return true;
	}

	/**
	 * One step of the count, while phase 1 lasts; subclasses count here.
	 */
	protected void onTick(int elapsed) {
	}

	protected void updateCountdown(int elapsed) {
		// Integer.MIN_VALUE resets the timer
		if (elapsed == Integer.MIN_VALUE) {
			this.countdownTimer = 0;
		} else {
			this.countdownTimer -= elapsed;
			// The first call after a reset plays at once, because the timer starts at 0. After
			// that the wait is half the sound's duration: a duration of 400 leaves 200, so the
			// tick repeats after 200 units of elapsed.
			if (this.countdownTimer <= 0) {
				SoundPlayer sounds = this.getCachedFrame();
				MoveOrder order = this.moveOrder;
				order.prepare(1, 0, 2, false);
				sounds.play(order);
				this.countdownTimer = (int) ((float) order.getDuration() * this.decayFactor);
			}
		}

	}

	public void setCurrentScore(int score, SceneNode node) {
		this.currentScore = score;
		SoundPlayer sounds = this.getCachedFrame();
		SoundEntry entry = sounds.getEntry(3);
		if (entry != null) {
			// Entries in mode 1 always use variant 0; for any other mode, the score itself picks
			// the variant.
			int variant = entry.getMode() == 1 ? 0 : score;
			MoveOrder order = this.moveOrder;
			order.prepareEntry(entry.getId(), entry.getVariant(variant), 3, false);
			sounds.play(order);
		}

	}

	protected void resetScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
		// Phase 2 measures its 2000-unit wait from the progress stamped here.
		this.lastTickTime = this.getProgress();
	}

	protected void setDisplayedValue(int value) {
		this.displayedValue = value;
	}

	@Override
	public void onShown() {
		super.onShown();
		this.resetCount();
	}

	@Override
	protected void onStatusChanged(int elapsed) {
		super.onStatusChanged(elapsed);
		if (this.getDepth() == 2) {
			int phase = this.getScoreCount();
			switch (phase) {
				case 0:
					if (this.getPlayCount() > this.threshold) {
						this.resetScoreCount(1);
					}
					break;
				case 1:
					if (this.canContinue()) {
						this.onTick(elapsed);
					}
					break;
				case 2:
					// resetCount() never clears finishShown, so this sound plays at most once per
					// instance.
					if (!this.finishShown && this.getProgress() - this.lastTickTime > 2000) {
						this.moveOrder.prepareSimple(4, 0, 2);
						SoundPlayer sounds = this.getCachedFrame();
						sounds.play(this.moveOrder);
						this.finishShown = true;
					}
			}
		}
	}

}
