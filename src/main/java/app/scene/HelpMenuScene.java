/*
 * Builds the help menu overlay. createContent2 fills a default layout with menu entries, hands it
 * to the active pager as its pending child, and returns that pager. The tutorial, stereo 3D, VR
 * and support entries appear only when their config flags are on, and the 3D and VR entries also
 * need the context not to be ready. Two entries are always added around them.
 */
package app.scene;

import app.config.AppConfig;
import app.ui2.GameApp;
import app.ui2.GameCore;
import app.game.AppContext;
import app.game.SceneInfo;
import game.GameManager;
import app.res.StringTable;
import app.scene3.SceneNode;
import app.text2.Strings;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class HelpMenuScene extends OverlayScene {
	public HelpMenuScene(HomeScene gameContext, int context1, int context2, SceneArgs args) {
		super(gameContext, context1, context2, args);
		// setAbbreviatedTitle shortens the leading "Scene", so the name becomes "ScnHelpMenu".
		this.setAbbreviatedTitle("SceneHelpMenu");
	}

	@Override 
	protected SceneNode createContent2() {
		AppContext context = this.getContext();
		GameCore gameApp = (GameCore) (this.getSession());
		AppConfig config = gameApp.getConfig();
		SceneController ctrl = this.getGame();
		PagerView content = this.getActiveChild();
		DecoratedView menuLayout = this.getGame().createDefaultLayout();
		this.setOverlayStyle(ctrl.createDrawable(1751477360));
		if (config.isEnabled("TUTORIAL_ENABLED")) {
			GameManager gameMgr = ((GameApp) gameApp.getUiApp()).getGameManager();
			// The tutorial entry is added when there is no game manager, no current level, or a
			// locked level; the short-circuit order keeps a null level from being dereferenced.
			if (gameMgr == null ||
				gameMgr.getCurrentLevel() == null ||
				gameMgr.getCurrentLevel().isLocked()) {
				ui.scene2.SceneNode menuSprite = menuLayout.createChildAt(1953854575, this).getController();
				sendMessage(menuSprite, 2, 562, 0);
			}
		}
		ui.scene2.SceneNode sprite = menuLayout.createChildAt(1751476335, this).getController();
		sendMessage(sprite,	2, 550, 0);
		boolean ready = context.isReady();
		if (config.isEnabled("STEREO_3D_ENABLED") && !ready) {
			sprite = menuLayout.createChildAt(1633842036, this).getController();
			sendMessageWith(sprite,	2, 548, 0, 
				SceneTitledText.fromIndices(1633842036, 2002858852));
		}
		if (config.isEnabled("VR_ENABLED") && !ready) {
			SceneInfo sceneInfo = context.getSceneInfo();
			// A null SceneInfo, or a type other than 1, skips the VR entry.
			if (sceneInfo != null && sceneInfo.getType() == 1) {
				sprite = menuLayout.createChildAt(1633842802, this).getController();
				sendMessageWith(sprite,	2, 548, 0, 
					SceneTitledText.fromIndices(1633842802, 1751476067));
			}
		}
		if (config.isEnabled("SUPPORT_SCREEN_ENABLED")) {
			StringTable resources = this.getStrings();
			String name = resources.getString(1937076288);
			// The string "#ERR#" is treated as no support name, and the support entry is left out
			// rather than showing it.
			if (!name.equals("#ERR#")) {
			    String msgType = Strings.formatOne(resources.getString(1937076336), name);
			    sprite = menuLayout.createChildAt(1751479157, this).getController();
			    sendMessageWith(sprite,	2, 548, 0, 
			    		SceneTitledText.fromStrings(resources.getString(1751479157), msgType));
			}
		}
		sprite = menuLayout.createChildAt(1633841013, this).getController();
		sendMessage(sprite,	2, 545, 0);
		// The overlay box is only added to the pager when property-3 bit 0x4 is set and the scene
		// is full-screen.
		this.createOverlayLayer(content);
		content.setPendingChild(menuLayout);
		return content;
	}    
}
