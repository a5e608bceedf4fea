/*
 * Abstract scene node base fixed to kind 504; only the layer varies.
 */
package ui.scene;

import app.scene3.SceneNode;

public abstract class FrameView extends SceneNode {
   protected FrameView(SceneController controller, int layer) {
      super(controller, 504, layer);
   }
}
