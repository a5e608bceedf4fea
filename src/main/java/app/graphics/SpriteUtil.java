/*
 * Builds sprites and text elements through the parent's scene, configures them, and inserts them
 * at a child index.
 */
package app.graphics;

import app.scene3.SceneNode;
import font.render.Color;
import gui.element.Sprite;
import gui.element.TextElement;
import gui.element.Texture;
import text.DefaultFont;

/**
 * Puts images and texts into child slots of a node; the node's stage must be a view context.
 */
public abstract class SpriteUtil {

   /** A sprite of the whole image at its size, its point (pivotX, pivotY) on the origin. */
   public static Sprite attachImage(SceneNode parent, int index, Texture image, int mode, float pivotX, float pivotY) {
      // The cast throws ClassCastException unless the parent's scene is a ViewContext; the sprite
      // is made new, not taken from a pool.
      Sprite sprite = ((ViewContext) parent.getScene()).createSprite();
      // The sprite is configured before insertion, with scale fixed at 1.0.
      sprite.setTexture(image, mode, 1.0F, pivotX, pivotY);
      parent.insertChild(index, sprite);
      return sprite;
   }

   /** A text of the source in the font, placed by the alignment code. */
   public static TextElement attachText(SceneNode parent, int index, DefaultFont text, Color font, int alignment) {
      TextElement element = ((ViewContext) parent.getScene()).createText();
      // text, font and alignment go straight to configure before the element is inserted at index.
      element.configure(text, font, alignment);
      parent.insertChild(index, element);
      return element;
   }
}
