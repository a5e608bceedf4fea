/*
 * Button that sends message 2 with 568 through its controller as soon as it is constructed.
 */
package app.scene;

import ui.scene.SceneBase;
import ui.scene.ViewParams;

/**
 * Button 508/125, the social link to the players' achievements: it opens the lobby scene 568.
 */
public class LinkButton extends NavigableScene {

	public LinkButton(HomeScene parent, int kind, int subKind, ViewParams params) {
		super(parent, kind, subKind, params);
		SceneBase.sendMessage(this.peekController(), 2, 568, 0);
	}
}
