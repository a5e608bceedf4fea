/*
 * Abstract DrawContext that sends drawRect to strokeRect, sets and fills the view rectangle
 * together, and truncates clip bounds to integers. Colors go through setColor: storeColor calls
 * setColor, which calls the inherited storeColor. That routing lets a subclass that overrides
 * setColor see every stored color.
 */
package gui.element;

import app.geom.MatrixStack;
import app.geom.PooledMatrixStack;
import app.graphics.DrawContext;

/**
 * A draw context of an image backend. Rectangles are outlined by strokeRect, a view rect is
 * applied by filling it, and every stored color goes through setColor so that a backend can take
 * it up.
 */
public abstract class CanvasRendererBase extends DrawContext {

   public CanvasRendererBase(ImageSourceFactory factory) {
      super(factory, 0);
   }

   /** flags2 starts the node's second flag set (0 for a plain canvas). */
   public CanvasRendererBase(ImageSourceFactory factory, int flags2) {
      super(factory, flags2);
   }

   @Override
   protected MatrixStack createRenderer() {
      return new PooledMatrixStack(16);
   }

   /** Clears (or fills with mode) the view when bit 1 of flags is set. */
   public abstract void applyState(int mode, int flags);

   public abstract void drawLine(float x1, float y1, float x2, float y2);

   public abstract void strokeRect(float x, float y, float w, float h);

   @Override
   public void drawRect(float x, float y, float w, float h) {
      strokeRect(x, y, w, h);
   }

   @Override
   public void applyViewRect(float x, float y, float w, float h) {
      setViewRect(x, y, w, h);
      fillRect(x, y, w, h);
   }

   /** Replaces the clip with the rectangle. */
   public void clipRect(float x, float y, float width, float height) {
      // Casting truncates toward zero. A clip at x = 1.7 with width 2.9 becomes x 1 and width 2,
      // so its right edge moves from 4.6 to 3.
      setClipRect((int) x, (int) y, (int) width, (int) height);
   }

   public void setColor(int color) {
      // super is named explicitly because a plain storeColor call would come back into setColor
      // and recurse without end.
      super.storeColor(color);
   }

   @Override
   public void storeColor(int argbColor) {
      setColor(argbColor);
   }
}
