/*
 * A RenderElement subclass that exposes its inherited background colour as an int through getColor
 * and setColor, which only forward to the base accessors.
 */
package app.graphics;

import app.render.RenderElement;
import app.render.RenderPipeline;

/**
 * The scene renderer a home scene is shown on (type 105 of its view): it draws the scenes over
 * its background color, within the rectangle of the overlay node it paints for.
 */
public class BackdropLayer extends RenderElement {

   public BackdropLayer(RenderPipeline owner) {
      super(owner);
   }

   public final int getColor() {
      return getBackgroundColor();
   }

   public void setColor(int argb) {
      setBackgroundColor(argb);
   }
}
