/*
 * Passes its manager and scene id unchanged to FrameView.
 */
package app.scene;

import ui.scene.FrameView;

public class SceneContext extends FrameView {

	public SceneContext(HomeScene manager, int sceneId) {
		super(manager, sceneId);
	}

}
