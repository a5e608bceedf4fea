package app.scene;

import ui.scene.PagerView;

/**
 * The pager that groups a scene's buttons (node 512). Its frame flags come from the factory.
 */
public class ButtonGroupScene extends PagerView {

	public ButtonGroupScene(HomeScene parent, int kind, int layer, int frameFlags) {
		super(parent, kind, layer);
		this.addFlags(frameFlags);
	}
}
