package app.graphics;

import app.ui.node.NodeContainer;

/**
 * A plain colored rectangle behind a scene: the painter of its overlay node and the background
 * of the view context that uses it.
 */
public class BackdropLayer extends Painter implements SceneElement {

   private int color;
   private int x, y, width, height;

   public BackdropLayer(NodeContainer parent) {
      super(parent, 105);
   }

   public final int getColor() {
      return color;
   }

   public void setColor(int argb) {
      color = argb;
   }

   @Override
   public void setBackgroundColor(int argb) {
      setColor(argb);
   }

   @Override
   public void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /** Fills the rectangle with the color. */
   public void draw(DrawContext context) {
      context.setColor(color, 255);
      context.fillRect(x, y, width, height);
   }
}
