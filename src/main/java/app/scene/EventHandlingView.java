/*
 * A NavigableScene that keeps the context's cloud node from construction and flushes that node's
 * painter 0 whenever the new layer is 2, whatever the old layer was.
 */
package app.scene;

import app.scene5.SceneNode;
import ui.scene.ViewParams;

public class EventHandlingView extends NavigableScene {
	private final SceneNode eventHandler;
	
	public EventHandlingView(HomeScene gameContext, int context1, int context2, ViewParams params) {
		super(gameContext, context1, context2, params);
		this.eventHandler = gameContext.getContext().getCloud();
	}
	
	@Override protected void onLayerChanged(int oldLayer, int newLayer) {
		if (newLayer == 2) {
			this.eventHandler.getPainter(0).flush();
		}
	}
}
