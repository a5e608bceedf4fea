package app.scene;
import app.game.SceneManager;

import ui.scene.FrameView;

/**
 * Adds no behaviour to FrameView; it only forwards the constructor.
 */
public class SceneContext extends FrameView {

	public SceneContext(SceneManager manager, int sceneId) {
		super(manager, sceneId);
	}

}
