package app.scene;
import app.game.SceneManager;

import text.DefaultFont;
import app.res.StringTable;
import app.ui2.GameCore;
import ui.scene.SceneArgs;

public class GameWorldExitScene extends DirectionalMenuScene {

	public GameWorldExitScene(SceneManager manager, int sceneId, int slot, SceneArgs args) {
		super(manager, sceneId, slot, args);
		// The abbreviated title is set once, at construction.
		this.setAbbreviatedTitle("SceneGameWorldExit");
	}

	@Override
	protected DefaultFont createMenuContent() {
		StringTable strings = this.getResources();
		String title = strings.getString(2020041059);
		DefaultFont content = this.loadTexture(title);
		return content;
	}

	@Override
	protected void onUpPressed() {
		((GameCore) this.getSession()).restartGame();
	}

}
