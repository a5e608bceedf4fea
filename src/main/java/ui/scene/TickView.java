/*
 * Abstract single-child node with an onFrame hook that receives the pointer, a time and bounds,
 * and does nothing by default.
 */
package ui.scene;

import app.geometry.BoundingBox;
import app.scene3.SingleChildNode;
import app.scene3.Stage;
import input.Pointer;

public abstract class TickView extends SingleChildNode {
   public TickView(Stage stage, int kind, int layer) {
      super(stage, kind, layer);
   }

   public void onFrame(Pointer pointer, long time, BoundingBox bounds) {
   }
}
