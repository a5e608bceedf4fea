/*
 * A node holding a main scene at child 0 and a text element at child 1. onEvent builds both from a
 * ListenerGroup through the parent HomeScene, and takes bounds from it when it has them.
 * attachContent stores a box interpolated over the main child's shape. applyBounds later fits the
 * text into that box: it hides the text when the box is too short, and otherwise scales it down to
 * the box's width and centers it there.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import gui.element.ListenerGroup;
import gui.element.ItemWithBounds;
import gui.element.TextElement;
import app.util.Box;
import app.geom.Transform;
import ui.scene.EventHandler;
import ui.scene.ViewParams;
import app.graphics.ViewContext;

public class SlotPairNode extends SceneNode implements EventHandler {
   private BoundingBox savedBounds;

   public SlotPairNode(ViewContext context, int width, int height) {
      super(context, width, height);
      this.setFlags(2, 128);
      this.setLayer(2, false);
   }

   /**
    * Either argument may be null. The main child's own children are cleared before it is inserted.
    * A null bounds leaves any earlier saved box in place.
    */
   public void attachContent(SceneNode main, TextElement side, BoundingBox bounds) {
      if (main != null) {
         main.clearChildren();
         this.insertChild(0, main);
         if (bounds != null) {
            this.savedBounds = new BoundingBox();
            this.savedBounds.setInterpolated(main.getShape(), bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ);
         }
      }

      if (side != null) {
         if (bounds != null) {
            // Flag 2/32 is set on the text only when bounds are given.
            side.setFlags(2, 32);
         }

         this.insertChild(1, side);
      }

   }

   @Override
   protected void applyBounds(BoundingBox b) {
      TextElement textView = (TextElement)this.getChildAt(1);
      if (textView != null) {
         BoundingBox savedBounds = this.savedBounds;
         if (savedBounds != null) {
            float marginX = savedBounds.extentX();
            // When the saved height is below the renderer's component 2, the text is deactivated
            // and emptied. Otherwise it takes the saved box as its shape.
            if (this.savedBounds.extentY() < textView.getRenderer().getComponent(2)) {
               textView.setActive(false);
               textView.clearChildren();
            } else {
               textView.setShape(this.savedBounds);
            }

            BoundingBox textBounds = textView.getShape();
            if (textBounds != null) {
               Transform transform = textView.prepareMatrix();
               float textWidth = textBounds.extentX();
               // Shrink the text so it fits into the saved width.
               if (marginX > 0.0F && textWidth > marginX) {
                  transform.setUniformScale(marginX / textWidth);
               }

               transform.setTranslation(this.savedBounds.getCenterX(), this.savedBounds.getCenterY(), this.savedBounds.getCenterZ());
            }
         }
      }

   }

   @Override
   public void onEvent(ListenerGroup newChild, Box params) {
      // The parent must be a HomeScene. It also creates the text element, even when newChild is
      // null.
      HomeScene context = (HomeScene)this.getParent();
      TextElement textView = context.createDigitText(newChild, (ViewParams)params);
      BoundingBox bb = null;
      SceneNode scene = null;
      // A null newChild yields no main scene and no bounds, so only the text element is attached.
      if (newChild != null) {
         if (newChild instanceof ItemWithBounds) {
            bb = ((ItemWithBounds)newChild).getBounds();
         }

         scene = this.createChild(newChild, params);
      }

      this.attachContent(scene, textView, bb);
   }

   protected SceneNode createChild(ListenerGroup newChild, Box params) {
      HomeScene context = (HomeScene)this.getParent();
      // The length at index 0 is truncated to an int before being passed on.
      return context.createLayoutWidget(newChild, 1, (int) newChild.getLength(0));
   }

   public final SceneNode getMainChild() {
      return this.getChildAt(0);
   }
}
