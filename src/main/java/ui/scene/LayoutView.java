/*
 * Subclasses give the layout and the bound merging through layoutChildren and combineBounds, and
 * place content through positionChild. Layout calls layoutChildren, which sets offsets and calls
 * layoutRegion. layoutRegion may first shift the offsets to bring a pending focus node into the
 * bounds, then places the content at the negated offsets. attachChildren and setFocus mark the
 * view dirty so layout runs again.
 */
package ui.scene;

import app.geometry.BoundingBox;
import app.graphics.Ramp;
import app.scene3.Container;
import app.scene3.SceneNode;

/**
 * A scrolling view. Its content is moved against a scroll offset on each axis, and each axis has
 * a projector (Ramp) that maps the viewport onto the content. Subclasses lay out the content in
 * layoutChildren, set the offsets and call layoutRegion to place it.
 */
public abstract class LayoutView extends SceneNode {
   /**
    * Indexed by axis 0 and 1. Each slot is null until setProjector fills it; createProjector only
    * makes a new one.
    */
   private final Ramp[] projectors = new Ramp[2];
   private Container container;
   private SceneNode focus;
   /**
    * The scroll offsets for x and y. The content is placed at their negatives, so a larger offset
    * moves it toward the minimum corner.
    */
   private float offsetA;
   private float offsetB;
   private float spacing;

   public LayoutView(SceneController controller, int kind, int layer) {
      super(controller, kind, layer);
   }

   protected Ramp createProjector() {
      return new Ramp();
   }

   protected final void setProjector(int axis, Ramp projector) {
      this.projectors[axis] = projector;
   }

   /**
    * The projector of axis 0 (x) or 1 (y).
    */
   public final Ramp getTransitionAt(int axis) {
      return this.projectors[axis];
   }

   /**
    * The gap kept between the content and the viewport edges when projecting.
    */
   public final float getSpacing() {
      return this.spacing;
   }

   protected final void applyOffsetA(float offset) {
      this.offsetA = offset;
   }

   protected final void applyOffsetB(float offset) {
      this.offsetB = offset;
   }

   /**
    * The container whose children the view scrolls, or null.
    */
   public final Container getContainer() {
      return this.container;
   }

   public void attachChildren(Container container) {
      this.container = container;
      // Marks the view dirty so the new container is laid out.
      this.markDirty();
   }

   /**
    * Scrolls node into view at the next layout.
    */
   public void setFocus(SceneNode node) {
      this.focus = node;
      // The node waits until a layoutRegion call with followFocus. A second call before then
      // replaces it.
      this.markDirty();
   }

   public SceneNode getFirstChild() {
      return this.getChildAt(0);
   }

   @Override
   protected void applyBounds(BoundingBox bounds) {
      this.layoutChildren(bounds);
   }

   @Override
   protected BoundingBox applyFilter(BoundingBox bounds, BoundingBox result) {
      return this.combineBounds(bounds, result);
   }

   protected abstract void layoutChildren(BoundingBox bounds);

   protected abstract BoundingBox combineBounds(BoundingBox bounds, BoundingBox result);

   /**
    * Places the content at offset (x, y) from the minimum corner of bounds.
    */
   protected abstract void positionChild(BoundingBox bounds, float x, float y);

   /**
    * Places the content for the current offsets. With followFocus, the offsets first change just
    * enough to bring a pending focus node inside bounds.
    */
   protected final void layoutRegion(BoundingBox bounds, boolean followFocus) {
      SceneNode node = this.focus;
      if (followFocus && node != null) {
         // The focus is cleared before use, so each setFocus scrolls once.
         this.focus = null;
         // The node's box is measured in this view's space, to compare with bounds.
         BoundingBox box = node.computeBounds(this, null, null);
         // The minimum edge is checked first, so a box wider than bounds gets its minimum edge
         // shown.
         if (box.minX < bounds.minX) {
            this.offsetA -= bounds.minX - box.minX;
         } else if (box.maxX > bounds.maxX) {
            // With bounds 0..100 and a box at 120..150, offsetA grows by 50, bringing the box's
            // maximum edge to 100. A box at -30..10 lowers it by 30.
            this.offsetA += box.maxX - bounds.maxX;
         }

         if (box.minY < bounds.minY) {
            this.offsetB -= bounds.minY - box.minY;
         } else if (box.maxY > bounds.maxY) {
            this.offsetB += box.maxY - bounds.maxY;
         }
      }

      // Without a focus, or without followFocus, only the current offsets are applied.
      this.positionChild(bounds, -this.offsetA, -this.offsetB);
   }
}
