package app.scene;
import app.game.GameContext;

import service.NetworkService;
import ui.scene.ViewParams;

public class ReleaseWatcherNode extends NavigableScene {
   private final NetworkService inputHandler;

   public ReleaseWatcherNode(GameContext context, int componentType, int behavior, ViewParams style) {
      super(context, componentType, behavior, style);
      this.inputHandler = context.getRoot().getFeatureFlags();
   }

   @Override
   protected void onPointerEvent(int component, int hitNode) {
      // Only hit node 2 dispatches source 0 of the service captured at construction.
      if (hitNode == 2) {
         this.inputHandler.getSource(0).dispatch();
      }

   }
}
