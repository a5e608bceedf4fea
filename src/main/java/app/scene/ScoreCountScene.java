/*
 * Counts a level's score items into a running total one item at a time, then shows the total, its
 * grade and a final label. createContent2 builds text children by index: 0 title, 1 total, 2 item
 * label, 3 item score, and 4 grade when the level has more than one grade. applyBounds, onTick and
 * setDisplayedValue all look these children up by those indices. Each tick drains part of the
 * current item into the total. When an item empties, its text fades over 1500 units and the next
 * item with a nonzero score starts.
 */
package app.scene;

import text.DefaultFont;
import app.content.FormattedText;
import app.content.ImageResource;
import app.content.LabelList;
import text.TextLiteral;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.geometry.BoundingBox;
import app.graphics.TwoColorNode;
import app.res.ResourceKeys;
import app.res.StringTable;
import app.scene3.SceneNode;
import app.text2.Strings;
import app.ui2.GameCore;
import font.render.Color;
import game.ItemGroup;
import game.LevelGroup;
import game.LevelScreen;
import game.ScoredLevel;
import gui.element.TextElement;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class ScoreCountScene extends CountdownScene {

	/**
	 * -1 means no item is being counted, which turns onTick into a no-op.
	 */
	private int currentIndex;
	private int remainingScore;
	/**
	 * Holds 0 while an item is draining; otherwise it holds the fade time left, counting down from
	 * 1500.
	 */
	private int tickCounter;
	private int scoreStep;

	public ScoreCountScene(HomeScene manager, int sceneId, int slot, SceneArgs args) {
		super(manager, sceneId, slot, args, new TextLiteral("ScoreCount"), new TextLiteral("ScoreCountFinish"), new TextLiteral("ResultGrade"), new TextLiteral("ResultGradeFinish"));
		this.currentIndex = -1;
		this.remainingScore = Integer.MIN_VALUE;
		// resetCount() calls startItem(0), which sets tickCounter back to 0 so that counting starts.
		this.tickCounter = 1500;
	}

	private void startItem(int index) {
		final LevelScreen panel = this.getLevelRef();
		final int score = panel.getScore(index);
		((TextElement) this.getSceneChild().getChildAt(2)).setWrapWidth(index);
		this.currentIndex = index;
		// An item drains in about 20 ticks. A score of 450 gives a step of 22, so twenty ticks
		// take 440 and a 21st takes the last 10. Scores below 40 move 1 per tick.
		this.scoreStep = Math.max(1, score / 20);
		this.tickCounter = 0;
		this.updateRemainingScore(score);
		app.log.Diagnostics.emit("ScoreCountScene", "startItem", "counting score bar " + index + ": " + score);
	}

	private void updateRemainingScore(int remaining) {
		((TextElement) this.getSceneChild().getChildAt(3)).setNumber(remaining);
		this.remainingScore = remaining;
	}

	@Override
	protected void resetCount() {
		super.resetCount();
		this.startItem(0);
		// Refreshes the total and grade texts for zero. super.resetCount set currentScore to
		// Integer.MIN_VALUE, so the first valid grade counts as a change.
		this.setDisplayedValue(0);
	}

	@Override
	protected boolean canAttachChild(SceneNode node) {
		boolean handled = super.canAttachChild(node);
		// Subkind 4 matches the number the trigger in createContent2 is created with.
		if (!handled && node.getSubKind() == 4) {
			final GameCore main = (GameCore) this.getSession();
			final LevelGroup group = (LevelGroup) this.getGameManagerRef();
			if (group.getCurrentCell().hasFlag(4)) {
				SceneRequest request = new SceneRequest(1, new SceneConfig(541));
				handled = this.runAction(request, false);
			} else {
				handled = this.runAction(SceneRequest.createSimpleRequest(main.getOrientation()), true);
				// Unless the group has flag 64, the selection moves to the next item of the active
				// tile, staying put on the last one.
				if (!group.hasFlag(64)) {
					ItemGroup grp = group.getActiveTile();
					int subIndex = group.getSubIndex();
					if (subIndex < grp.getItemCount() - 1) {
						group.setSubIndex(subIndex + 1, true);
					}
				}
			}
		}

		return handled;
	}

	@Override
	protected void applyBounds(BoundingBox bounds) {
		SceneNode root = this.getSceneChild();
		BoundingBox rootBounds = root.getShape();
		SceneNode titleNode = (TextElement) root.getChildAt(0);
		SceneNode totalNode = (TextElement) root.getChildAt(1);
		SceneNode gradeNode = (TextElement) root.getChildAt(4);
		SceneNode itemLabelNode = (TextElement) root.getChildAt(2);
		SceneNode itemScoreNode = (TextElement) root.getChildAt(3);
		float titleHeight = titleNode.getShape().extentY();
		float totalHeight = totalNode.getShape().extentY();
		float gradeHeight;
		// The grade text is absent when the level has a single grade, so it takes no height.
		if (gradeNode == null) {
			gradeHeight = 0.0F;
		} else {
			gradeHeight = gradeNode.getShape().extentY();
		}

		float itemLabelHeight = itemLabelNode.getShape().extentY();
		float itemScoreHeight = itemScoreNode.getShape().extentY();
		// Three gaps share the height left after all five texts: one above the item label, one
		// between label and score, and one between score and title. Title, total and grade stack
		// with no gap. For example, a height of 300 with texts of 40, 40, 30, 50 and 20 leaves
		// 120, so the gap is 40 and the rows sit at 40, 120, 200, 230 and 280.
		float gap = (rootBounds.extentY() - (itemLabelHeight + itemScoreHeight + titleHeight + totalHeight + gradeHeight)) / 3.0F;
		float minZ = rootBounds.getMinZ();
		float centerX = rootBounds.getCenterX();
		itemLabelNode.prepareMatrix().setTranslation(centerX, gap, minZ);
		float y = gap + itemLabelHeight + gap;
		itemScoreNode.prepareMatrix().setTranslation(centerX, y, minZ);
		y += itemScoreHeight + gap;
		titleNode.prepareMatrix().setTranslation(centerX, y, minZ);
		y += titleHeight;
		totalNode.prepareMatrix().setTranslation(centerX, y, minZ);
		y += totalHeight;
		if (gradeNode != null) {
			gradeNode.prepareMatrix().setTranslation(centerX, y, minZ);
		}

	}

	@Override
	protected void onTick(int elapsed) {
		super.onTick(elapsed);
		if (this.currentIndex != -1) {
			int alpha = 255;
			SceneNode root = this.getSceneChild();
			TextElement itemLabel = (TextElement) root.getChildAt(2);
			TextElement itemScore = (TextElement) root.getChildAt(3);
			if (this.tickCounter == 0) {
				int remaining = this.remainingScore;
				int step = this.scoreStep;
				// Clamps the last step so the remaining score lands exactly on zero.
				if (remaining < step) {
					step = remaining;
				}

				this.updateRemainingScore(remaining - step);
				this.setDisplayedValue(this.getDisplayedValue() + step);
				if (this.remainingScore != 0) {
					// The tick sound keeps repeating only while the item still has score left.
					if (elapsed > 0) {
						this.updateCountdown(elapsed);
					}
				} else {
					// Starts the 1500-unit fade and resets the tick timer, so the next item's
					// first tick plays at once.
					this.tickCounter = 1500;
					this.updateCountdown(Integer.MIN_VALUE);
					this.getCachedFrame().stop(2);
				}
			} else {
				this.tickCounter -= elapsed;
				if (this.tickCounter > 0) {
					// Alpha falls linearly with the fade time left: 750 left gives 127.
					alpha = this.tickCounter * 255 / 1500;
				} else {
					LevelScreen panel = this.getLevelRef();
					int count = panel.getScoreCount();

					int next;
					// skip items without a score
					for (next = this.currentIndex + 1; next < count; ++next) {
						if (panel.getScore(next) != 0) {
							break;
						}
					}
					if (next < count) {
						this.startItem(next);
					} else {
						// With no item left, counting stops for good. The label shows the final
						// entry at index count, and the score text goes blank.
						this.currentIndex = -1;
						itemLabel.setWrapWidth(count);
						itemScore.setText(" ");
						app.log.Diagnostics.emit("ScoreCountScene", "onTick", "counted " + this.getDisplayedValue() + ", grade " + this.getScoredLevelRef().getGradeForScore(this.getDisplayedValue()));
						this.getCachedFrame().stop(2);
					}
				}
			}

			// Alpha stays 255 on every path except a running fade, so a new item or the final
			// label appears fully opaque.
			itemLabel.setAlpha(alpha);
			itemScore.setAlpha(alpha);
		}

	}

	@Override
	protected void setDisplayedValue(int value) {
		super.setDisplayedValue(value);
		SceneNode root = this.getSceneChild();
		TwoColorNode titleNode = (TextElement) root.getChildAt(0);
		TextElement totalNode = (TextElement) root.getChildAt(1);
		TextElement gradeNode = (TextElement) root.getChildAt(4);
		int slot = -1;
		if (gradeNode != null) {
			final ScoredLevel level = this.getScoredLevelRef();
			final int previousGrade = this.getCurrentScore();
			final int grade = level.getGradeForScore(value);

			slot = this.resolveSlotIndex(grade);
			// The grade is applied only when it changes and is valid, so the grade sound plays
			// once per new grade rather than once per tick.
			if (grade != previousGrade && grade != -1) {
				this.setCurrentScore(grade, null);
				gradeNode.setWrapWidth(grade);
				gradeNode.setColor(0, slot);
			}
		}

		// slot stays -1 when there is no grade text, and resolveSlotIndex here always returns -1.
		titleNode.setColor(0, slot);
		totalNode.setNumber(value);
		totalNode.setColor(0, slot);
	}

	protected int resolveSlotIndex(int grade) {
		return -1;
	}

	@Override
	protected SceneNode createContent2() {
		SceneController controller = this.getGame();
		PagerView pager = this.getActiveChild();
		SceneNode content = (SceneNode) controller.createNode(12, 0);
		Color mainColor = controller.getColor(0);
		Color accentColor = controller.getColor(1);
		Color gradeColor = controller.getColor(8);
		content.setLayer(5, false);
		pager.setPendingChild(content);
		LevelScreen panel = this.getLevelRef();
		ScoredLevel level = this.getScoredLevelRef();
		TextElement titleText = controller.createTextElement();
		TextElement totalText = controller.createTextElement();
		TextElement itemLabelText = controller.createTextElement();
		TextElement itemScoreText = controller.createTextElement();
		StringTable strings = this.getStrings();
		FormattedText gradeFormat = new FormattedText(strings, new ImageResource(strings, 1735549284), 1735536688, level.getGradeCount());
		int itemCount = panel.getScoreCount();
		int listLength = this.getListLength();
		LabelList labels = new LabelList(itemCount + 1);

		int index;
		for (index = 0; index < itemCount; ++index) {
			labels.setEntry(index, strings.getString(ResourceKeys.indexed(1651454000, index)));
		}

		// The final label uses a fixed string when no list length is set or minEventId exceeds it;
		// otherwise it formats the list length into a string.
		if (listLength == Integer.MIN_VALUE || this.getMinEventId() > listLength) {
			labels.setEntry(itemCount, strings.getString(1852990819));
		} else {
			labels.setEntry(itemCount, Strings.formatOne(strings.getString(1668441443), new Integer(listLength)));
		}

		titleText.configure(controller.createDrawable(1953461091), accentColor, 12);
		content.insertChild(0, titleText);
		DefaultFont placeholder = DefaultFont.PLACEHOLDER;
		totalText.configure(placeholder, mainColor, 12);
		content.insertChild(1, totalText);
		// Only levels with more than one grade get child 4, which is why applyBounds and
		// setDisplayedValue check it for null.
		if (level.getGradeCount() > 1) {
			TextElement gradeText = controller.createTextElement();
			gradeText.configure(gradeFormat, gradeColor, 12);
			content.insertChild(4, gradeText);
		}

		itemLabelText.configure(labels, accentColor, 12);
		content.insertChild(2, itemLabelText);
		itemScoreText.configure(placeholder, mainColor, 12);
		content.insertChild(3, itemScoreText);

		AnimatedView trigger = this.createSceneWith(4, controller.createDrawable(1869308281), (Color) null);
		pager.addTrigger(trigger);

		return pager;
	}

	@Override
	public void finish() {
		this.getContext().getEventBus().post(0, null);
		super.finish();
	}

}
