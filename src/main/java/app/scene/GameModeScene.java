/*
 * Lists one numbered button per game mode, each tagged with its mode index as hash. canAttachChild
 * maps a pressed hash back to a mode, and selectMode saves it, closes the world, and then runs the
 * follow-up request or closes the scene.
 */
package app.scene;

import app.game.SceneRequest;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import font.render.Color;
import ui.scene.AnimatedView;
import ui.scene.SceneArgs;

/**
 * Scene 567: picks one of the NUM_GAME_MODES game modes. The chosen mode is saved as GAME_MODE, the
 * current world is closed so the next one starts in that mode, and the request in the arguments'
 * bundle runs.
 */
public class GameModeScene extends ListSceneBase {

	private final int modeCount;

	public GameModeScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		// Read once, so a later config change does not change the number of buttons.
		this.modeCount = ((GameCore) this.getSession()).getWorldFactory().getConfig().getInt("NUM_GAME_MODES");
		this.setAbbreviatedTitle("SceneGameMode");
	}

	@Override
	protected boolean addNextItem(int itemNum, Container container, Color groupedView) {
		// Labels are 1-based while hashes are 0-based: mode 0 shows "1".
		AnimatedView button = this.createSceneWith(1, this.getGame().createTextDrawable(Integer.toString(itemNum + 1)),
				groupedView);
		button.setHash(itemNum);
		container.appendChild(button);
		// Whether more items follow: with 3 modes, items 0 and 1 return true and item 2 returns
		// false.
		return itemNum + 1 < this.modeCount;
	}

	@Override
	protected boolean canAttachChild(SceneNode child) {
		boolean handled = super.canAttachChild(child);
		if (!handled) {
			int mode = child.getHash();
			// Hashes outside 0 to modeCount - 1 select no mode and leave the child unhandled.
			if (mode >= 0 && mode < this.modeCount) {
				this.selectMode(mode);
				handled = true;
			}
		}
		return handled;
	}

	protected void selectMode(int mode) {
		GameCore game = (GameCore) this.getSession();
		game.getGameState().getSettings().setInt("GAME_MODE", mode);
		// The setting is written before the world closes.
		game.closeCurrentWorld();
		SceneRequest next = this.getArgs().getBundle();
		if (next != null) {
			this.getScenePanel().runAction(next);
		} else {
			this.requestFinish();
		}
	}
}
