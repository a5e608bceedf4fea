/*
 * Lays out its children as a chain along the direction axis. The start sits at the left edge, the
 * right edge or the center, depending on the look direction's x. When the chained items span more
 * than the available range, they are laid out again in several rows offset across the axis.
 * applyFilter reports the strip's own width and a height derived from its children, and
 * applyBounds does the placement. Pooled vectors and boxes are obtained and released within each
 * applyBounds call.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.vecmath.Vector3;
import app.ui.layout.LayoutUtils;
import app.render2.RenderUtil;
import ui.scene.OrientedElement;
import ui.scene.SceneController;

public class StripNode extends OrientedElement {
   public StripNode(SceneController context, int cols, int rows) {
      super(context, cols, rows);
      this.setFlags(2, 4);
   }

   @Override
   protected BoundingBox applyFilter(BoundingBox ownBounds, BoundingBox tempOut) {
      // An empty strip reports no bounds. Otherwise width is the strip's own width, and height is
      // the tallest child's height plus the top and bottom margins.
      if (this.getChildCount() == 0) {
         return null;
      } else {
         tempOut.setFlat(0.0F, 0.0F, ownBounds.extentX(), RenderUtil.bestValue(this.getChildList(), 1) + this.marginTop + this.marginBottom);
         return tempOut;
      }
   }

   @Override
   protected void applyBounds(BoundingBox newBounds) {
      if (this.getChildCount() > 0) {
         float fixedY = newBounds.getCenterY();
         Vector3 orient = this.getLookDirection();
         // orient.x of 0 starts at the left edge plus the left margin, and 1 starts at the right
         // edge minus the right margin. Any other value starts at the center.
         float fixedX = orient.x == 0.0F ? newBounds.minX + this.marginLeft : (orient.x == 1.0F ? newBounds.maxX - this.marginRight : newBounds.getCenterX());
         Vector3 tempStart = Vector3.obtain();
         tempStart.set(fixedX, fixedY, 0.0F);
         int directionAxis = this.getDirectionIndex();
         LayoutUtils.layoutChainAll(this.children, tempStart, directionAxis, Float.NEGATIVE_INFINITY, this.getAngle(), orient, Float.NEGATIVE_INFINITY, this.getGroupFlags(3));
         BoundingBox tBounds = BoundingBox.obtain();
         tBounds.clear();
         // Bounds are collected after the first full chain to measure how far the items reach
         // along the axis.
         this.hitTestChildren(tBounds);
         int fillItems = this.getChildCount();
         float axisRange = tBounds.getMax(directionAxis);
         float targetRange = newBounds.getMax(directionAxis);
         // The ratio of measured reach to available reach. Reach 250 against 100 gives 2.5, so the
         // items wrap into 3 rows.
         float excess = axisRange / targetRange;
         // Too long for the available range: wrap the items into several rows.
         if (fillItems > 1 && excess > 1.0F) {
            int rowCount = (int)Math.ceil(excess);
            // Integer division rounded up. Example: 6 items in 3 rows gives 2 per row, 5 items gives 2.
            int rowSize = (fillItems + rowCount - 1) / rowCount;
            Vector3 rowOffset = Vector3.obtain();
            rowOffset.setZero();
            if (directionAxis == 0) {
               // One row step is the measured height across the axis. Its sign comes from the look
               // direction.
               rowOffset.y = (orient.y < 0.5F ? -1 : 1) * tBounds.extentY();
            } else {
               rowOffset.x = (orient.x < 0.5F ? -1 : 1) * tBounds.extentX();
            }

            // The start moves back by rowCount - 1 steps, and each row then advances one step.
            // With 3 rows, the last row begins at the original start.
            tempStart.addScaled(rowOffset, -(rowCount - 1));
            int start = 0;

            // Each row takes up to rowSize items from where the previous one stopped. Five items
            // in 3 rows give rows of 2, 2 and 1.
            for(int i = 0; i < rowCount; ++i) {
               int remaining = fillItems - start;
               int visible = Math.min(rowSize, remaining);
               LayoutUtils.layoutChain(this.children, start, visible, tempStart, directionAxis, Float.NEGATIVE_INFINITY, this.getAngle(), orient, Float.NEGATIVE_INFINITY, this.getGroupFlags(3));
               tempStart.add(rowOffset);
               start += visible;
            }

            Vector3.releaseOne();
         }

         // Releases the box and the start vector; the row offset vector was released inside the
         // wrap branch.
         BoundingBox.releasePooled(1);
         Vector3.releaseOne();
      }

   }
}
