/*
 * A SlotPairNode whose main child holds three parts, arranged around the width of the text
 * element. applyBounds places part 0 just left of the text's span, stretches part 1 to the span,
 * and places part 2 just right of it. applyFilter reports no bounds, and adjustSpan is a hook that
 * can change the span.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import gui.element.ListenerGroup;
import gui.element.TextElement;
import app.util.Box;
import app.geom.Transform;
import app.graphics.ViewContext;

public class TripleSlotNode extends SlotPairNode {
   public TripleSlotNode(ViewContext brush, int rendering, int textAlign) {
      super(brush, rendering, textAlign);
   }

   @Override
   public void attachContent(SceneNode main, TextElement side, BoundingBox bounds) {
      super.attachContent(main, side, bounds);
   }

   /**
    * Returns the span unchanged; subclasses may widen or narrow it.
    */
   protected float adjustSpan(float currentSpacing) {
      return currentSpacing;
   }

   @Override
   protected BoundingBox applyFilter(BoundingBox ownBounds, BoundingBox tempOff) {
      return null;
   }

   @Override
   protected void applyBounds(BoundingBox newBounds) {
      // Both children must exist, and the main child must have three children, or the casts and
      // lookups below fail.
      TextElement tElement = (TextElement)this.getChildAt(1);
      tElement.clearChildren();
      SceneNode main = this.getChildAt(0);
      SceneNode left = main.getChildAt(0);
      SceneNode right = main.getChildAt(1);
      SceneNode sideNode = main.getChildAt(2);
      BoundingBox tBounds = tElement.getShape();
      float spacing = this.adjustSpan(tBounds.extentX());
      float innerWidth = right.getShape().extentX();
      main.clearChildren();
      // Place the outer parts at both ends of the text and stretch the middle part to its width.
      Transform leftTransform = left.prepareMatrix();
      // Part 0's right edge lands at -spacing/2. With spacing 100 and a max x of 20, it moves by
      // -70.
      leftTransform.setTranslationAxis(0, -spacing / 2.0F - left.getShape().getMaxX());
      Transform rightTransform = right.prepareMatrix();
      // Part 1 is scaled so its width equals the span. A width of 10 with spacing 100 gives a
      // scale of 10.
      rightTransform.setScaleAxis(0, spacing / innerWidth);
      Transform sideTransform = sideNode.prepareMatrix();
      // Part 2's left edge lands at +spacing/2.
      sideTransform.setTranslationAxis(0, spacing / 2.0F - sideNode.getShape().getMinX());
      main.markDirty();
      main.clearChildren();
   }

   @Override
   protected SceneNode createChild(ListenerGroup newChild, Box params) {
      HomeScene context = (HomeScene)this.getParent();
      return context.createLayoutWidget(newChild, 1, (int) newChild.getLength(0));
   }
}
