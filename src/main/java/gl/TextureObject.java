/*
 * Makes a SpriteLayer of the given pixel size, owned by a TextureRendererBase.
 */
package gl;

import app.graphics.SpriteLayer;

/**
 * A sprite layer made by a GL renderer, painted through that renderer.
 */
public class TextureObject extends SpriteLayer {

  public TextureObject(TextureRendererBase renderer, int width, int height) {
    super(renderer, width, height);
  }

}
