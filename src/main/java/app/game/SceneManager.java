/*
 * Stage that builds GameScene objects and runs a VisibilityUpdater over the objects it processes.
 * createScene goes through createObjectWith, and createInstance makes a GameScene itself only for
 * id 0x76c, leaving every other id to the Stage.
 */
package app.game;

import app.scene3.Stage;
import app.util.Processor;
import ui.scene.SceneBase;
import ui.scene.SceneController;

public abstract class SceneManager extends Stage {

	public SceneManager(GameApp app) {
		// The Stage gets the game context and the scene controller's view, and paints with the
		// controller's painter.
		super(app.getGameContext(), app.getGameContext().getSceneController().getView());
		addHandler(new VisibilityUpdater());
		setPainter(getSceneController().getPainter());
	}

	public final GameScene createScene(int sceneId, int sceneFlags, SceneConfig config) {
		return (GameScene)createObjectWith(sceneId, sceneFlags, config);
	}

	@Override
	protected Object createInstance(int id, int flags, Object data) {
		if (id == 0x76c) {
			return new GameScene(this, id, flags, (SceneConfig)data);
		}
		return super.createInstance(id, flags, data);
	}

	public final SceneController getSceneController() {
		return getContext().getSceneController();
	}

	public final GameApp getAppState() {
		return getContext().getApp();
	}

	/**
	 * For each GameScene other than 0x76c, merges the controller's overlay item 1 into the active
	 * sprite's layer 1 when it has flag 0x8000 in group 3, and item 0 into layer 0 for flag
	 * 0x10000; every object gets 0 back.
	 */
	class VisibilityUpdater extends Processor {

		public VisibilityUpdater() {
		}

		@Override
		public int process(Object object) {
			if (object instanceof GameScene) {
				GameScene scene = (GameScene)object;
				if (scene.getId() != 0x76c) {
					SceneBase sceneBase = scene.getActiveSprite();
					if (sceneBase.hasAnyFlags(3, 0x8000)) {
						sceneBase.mergeLayer(1, scene.getSceneController().getOverlayItem(1));
					}
					if (sceneBase.hasAnyFlags(3, 0x10000)) {
						sceneBase.mergeLayer(0, scene.getSceneController().getOverlayItem(0));
					}
				}
			}
			return 0;
		}

	}

}
