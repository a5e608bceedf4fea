/*
 * A navigable scene that keeps the context's cloud node from construction. When its layer changes
 * with hit node 2, it dispatches label 0 of that node.
 */
package app.scene;

import app.scene5.SceneNode;
import ui.scene.ViewParams;

public class ReleaseWatcherNode extends NavigableScene {
   private final SceneNode inputHandler;

   public ReleaseWatcherNode(HomeScene context, int componentType, int behavior, ViewParams style) {
      super(context, componentType, behavior, style);
      this.inputHandler = context.getContext().getCloud();
   }

   @Override
   protected void onLayerChanged(int component, int hitNode) {
      if (hitNode == 2) {
         this.inputHandler.getLabel(0).dispatch();
      }

   }
}
