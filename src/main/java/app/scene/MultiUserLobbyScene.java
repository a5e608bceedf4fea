/*
 * Lobby list filled by a single call that adds all the social buttons at once, with the given
 * colour and a fixed mask.
 */
package app.scene;

import app.scene3.Container;
import font.render.Color;
import ui.scene.SceneArgs;

/**
 * Scene 568: the social services' shared boards, the buttons of the social links (leaderboards,
 * score boards and achievements) that the services offer.
 */
public class MultiUserLobbyScene extends ListSceneBase {

	public MultiUserLobbyScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneMultiUserLobby");
	}

	@Override
	protected boolean addNextItem(int itemNum, Container container, Color groupedView) {
		// Buttons 34, 35 and 125, each only when the services have entries for it.
		SocialLinksScene.addSocialButtons(this, container, groupedView, 0x45);
		// False ends the list after that one call, which has already added every button.
		return false;
	}
}
