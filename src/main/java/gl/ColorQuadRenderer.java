/*
 * Extends the texture renderer with GL buffer objects: object type 1 is created and deleted as
 * buffers, and every other type goes to the superclass.
 */
package gl;

import app.game.GameContext;

public abstract class ColorQuadRenderer extends TextureRendererBase {

  private final float[] matrix = new float[16];
  /**
   * Two triangles, 0-1-2 and 0-2-3, share vertices 0 and 2 to cover a four-vertex quad.
   */
  private final short[] indices = new short[] {
      0, 1, 2, 0, 2, 3
  };
  private final float[] color = new float[] {
      0.2F, 0.70980394F, 0.8980392F, 1.0F
  };
  
  public ColorQuadRenderer(GameContext gc, int[] program, int[] attachments) {
    super(gc, gc.getLoaderFactory().createImageLoader(), new ExtendedGlFactory(gc), program, attachments);
  }
  @Override
  public void genObjects(int type, int[] ints, int off, int len) {
    if(type != 1) {
      super.genObjects(type, ints, off, len);
      return;
    }
    gl.genBuffers(len, ints, off);
  }
  @Override
  public void releaseObjects(int type, int[] refs, int off, int len) {
    if(type != 1) {
      super.releaseObjects(type, refs, off, len);
    }
    else {
      gl.deleteBuffers(len, refs, off);
    }
  }

}
