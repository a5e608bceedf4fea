/*
 * A menu scene whose content is one text drawable built from a string table entry. Pressing up
 * restarts the game through the session, which must be a GameCore for the cast to succeed.
 */
package app.scene;

import text.DefaultFont;
import app.res.StringTable;
import app.ui2.GameCore;
import ui.scene.SceneArgs;

public class GameWorldExitScene extends DirectionalMenuScene {

	public GameWorldExitScene(HomeScene manager, int sceneId, int slot, SceneArgs args) {
		super(manager, sceneId, slot, args);
		this.setAbbreviatedTitle("SceneGameWorldExit");
	}

	@Override
	protected DefaultFont createMenuContent() {
		StringTable strings = this.getStrings();
		String title = strings.getString(2020041059);
		DefaultFont content = this.getGame().createTextDrawable(title);
		return content;
	}

	@Override
	protected void onUpPressed() {
		((GameCore) this.getSession()).restartGame();
	}

}
