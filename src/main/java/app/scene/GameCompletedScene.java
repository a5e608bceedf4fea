/*
 * Completion screen: createContent2 builds a body holding a title text and one factory button,
 * then hands it to the active pager as pending content.
 */
package app.scene;

import app.scene3.SceneNode;
import font.render.Color;
import gui.element.TextElement;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;

/**
 * Scene 541, shown when the last level has been won: the game's title and a button (508/52) that
 * goes on to the level list.
 */
public class GameCompletedScene extends GameWorldCompletedScene {

	public GameCompletedScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneGameCompleted");
	}

	@Override
	protected SceneNode createContent2() {
		SceneController controller = this.getGame();
		PagerView pager = this.getActiveChild();
		ValueView body = (ValueView) controller.createNode(505, 0);
		Color textColor = this.createFooterDecor();
		TextElement title = controller.createTextElement();
		title.setStyle(controller.createDrawable(1634759785), textColor);
		body.attachAndRefresh(title);
		// Half the text colour's advance is passed to applyValue between the title and the button.
		body.applyValue(textColor.getAdvance() / 2.0F);
		// The button is not stored, so no override in this scene tells its press apart from other
		// children.
		body.attachAndRefresh(this.createSceneWith(52, controller.createDrawable(1869308281), this.createHeaderDecor()));
		pager.setPendingChild(body);
		return pager;
	}
}
