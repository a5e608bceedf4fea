/*
 * A list scene that builds one text row per level. ListSceneBase calls addNextItem with rising
 * item numbers until it returns false. Each call looks up the current world's active level group
 * again, so the rows follow whichever group is active at that moment.
 */
package app.scene;

import app.scene3.Container;
import app.ui2.GameCore;
import font.render.Color;
import game.ItemGroup;
import game.LevelGroup;
import game.ScoredLevel;
import ui.scene.SceneArgs;

/**
 * Scene 550: the best score of each level of the active level set, one row per level.
 */
public class ScoreBoardScene extends ListSceneBase {

	public ScoreBoardScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneScoreBoard");
	}

	@Override
	protected boolean addNextItem(int itemNum, Container container, Color groupedView) {
		// The casts require the session to be a GameCore whose current world is a LevelGroup; any
		// other type throws ClassCastException.
		ItemGroup levels = ((LevelGroup) ((GameCore) this.getSession()).getCurrentWorld()).getActiveTile();
		int count = levels.getItemCount();
		if (itemNum < count) {
			ScoredLevel level = (ScoredLevel) levels.getItem(itemNum);
			int score = level.getBestScore();
			// Integer.MIN_VALUE means the level has no score yet.
			String text = score == Integer.MIN_VALUE ? level.getTitle() : level.getTitle() + "  " + score;
			// The row is made by createSceneWith with type 1 and the given colour; for example the
			// text is "Level 3  1200", with two spaces before the score.
			container.appendChild(this.createSceneWith(1, this.getGame().createTextDrawable(text), groupedView));
		}
		// The result tells whether another item follows. With 3 levels, item 2 returns false. An
		// itemNum past the end adds nothing and also returns false.
		return itemNum + 1 < count;
	}
}
