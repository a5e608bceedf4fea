/*
 * Holds one texture as the layer's only data item: slot 0 reads and writes it, other slots give
 * null or are ignored, and paint does nothing.
 */
package gui.element;

import app.graphics.Layer;

/**
 * The layer of an image that is painted into: a draw context bound to an image's canvas has it as
 * its current surface. Data slot 0 is the image.
 */
public class TextureLayer extends Layer {

   private Texture texture;

   public TextureLayer(ImageSourceFactory factory, Texture texture) {
      super(factory);
      this.texture = texture;
   }

   /** An image layer is painted by drawing into it, not by frames. */
   @Override
   public void paint() {
   }

   @Override
   public Object getData(int state) {
      return state == 0 ? texture : null;
   }

   @Override
   public void setData(int state, Object data) {
      if (state == 0) {
         // Data set on slot 0 must be a Texture, or the cast fails.
         texture = (Texture) data;
      }
   }
}
