/*
 * Two-item list: item 0 adds the external-links button and asks for more, and item 1 adds the
 * rate-app button and ends.
 */
package app.scene;

import app.scene3.Container;
import font.render.Color;
import ui.scene.SceneArgs;

/**
 * Scene 532: links out of the game, the more-games link and the rate-app link, each shown when the
 * app information has an address for it.
 */
public class MoreGamesScene extends ListSceneBase {

	public MoreGamesScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneMoreGames");
	}

	@Override
	protected boolean addNextItem(int itemNum, Container container, Color groupedView) {
		if (itemNum == 0) {
			SocialSettingsScene.addExternalLinksButton(this, container);
			return true;
		}
		// Every item number other than 0 comes here.
		SocialSettingsScene.addRateAppButton(this, container);
		return false;
	}
}
