/*
 * Abstract scene node base that only passes controller, kind and layer to SceneNode.
 */
package ui.scene;

import app.scene3.SceneNode;

public abstract class BasicView extends SceneNode {
   public BasicView(SceneController controller, int kind, int layer) {
      super(controller, kind, layer);
   }
}
