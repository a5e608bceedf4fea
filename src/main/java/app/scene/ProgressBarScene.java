/*
 * Scene node for a progress bar; createChildren makes one scaled sprite from a texture region.
 */
package app.scene;

import app.scene3.SceneNode;
import app.scene3.SingleChildNode;
import gui.element.Sprite;
import gui.element.Texture;
import gui.element.TextureRegion;
import ui.scene.SceneController;

/**
 * Node 597: a progress bar drawn from one texture region.
 */
public class ProgressBarScene extends SingleChildNode {

	public ProgressBarScene(HomeScene context, int kind, int subKind) {
		super(context, kind, subKind);
		this.setLayer(1, false);
	}

	/**
	 * Builds the bar sprite from the region of texture, scaled like the other layout images.
	 */
	public SceneNode createChildren(Texture texture, TextureRegion region) {
		// The cast requires the node to sit under a SceneController before this runs.
		SceneController controller = (SceneController) this.getParent();
		Sprite bar = controller.createSprite(texture, region, controller.getScaleFor(1));
		// finishBuild is called before the return, so the caller receives a built sprite.
		bar.finishBuild();
		return bar;
	}
}
