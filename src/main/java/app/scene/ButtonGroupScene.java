package app.scene;

import ui.scene.LayoutView;
import ui.scene.PagerView;

/**
 * The pager that groups a scene's buttons (node 512). Its frame flags come from the factory.
 */
public class ButtonGroupScene extends PagerView {

	public ButtonGroupScene(HomeScene parent, int kind, int layer, int frameFlags) {
		super(parent, kind, layer);
		this.addFlags(frameFlags);
	}

	/**
	 * The scroll view over the pager's content: a node of the pager's gravity type (502), made on
	 * the first request and kept in child slot 0.
	 */
	@Override
	public LayoutView getOverlay() {
		LayoutView overlay = (LayoutView) this.getChildAt(0);
		if (overlay == null) {
			overlay = (LayoutView) this.getScene().createObject(this.getGravity(), 0);
			this.insertChild(0, overlay);
		}
		return overlay;
	}
}
