package app.scene;
import app.game.GameContext;

import app.input.InputRouter;
import ui.scene.ViewParams;

public class EventHandlingView extends NavigableScene {
	private final InputRouter eventHandler;
	
	public EventHandlingView(GameContext gameContext, int context1, int context2, ViewParams params) {
		super(gameContext, context1, context2, params);
		this.eventHandler = gameContext.getRuntime().getInputHandler();
	}
	
	/**
	 * Moving to layer 2 flushes handler 0 of the input router. The base method is not called.
	 */
	@Override protected void onLayerChanged(int oldLayer, int newLayer) {
		if (newLayer == 2) {
			this.eventHandler.getHandler(0).flush();
		}
	}
}
