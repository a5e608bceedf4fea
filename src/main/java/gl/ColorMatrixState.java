/*
 * Keeps a transform's matrix plus a four-float cache: three matrix entries are copied into it and
 * a fourth is multiplied by a scale factor. Changes to opacity, to vector kind 1 or to the scale
 * mark the cache dirty. copyMatrix rebuilds the cache lazily, then writes the matrix followed by
 * the cache into the destination.
 */
package gl;

import app.graphics.Pixels;
import app.render.RenderPipeline;
import app.state.TransformBase;

public class ColorMatrixState extends TransformBase {

  /**
   * Holds matrix[4..6] and matrix[7] * scale, and is valid only while dirty is false.
   */
  private float[] scaled = new float[4];
  private boolean dirty = true;
  private float scale = 1.0F;

  public ColorMatrixState() {
    this((RenderPipeline)null);
  }

  public ColorMatrixState(ColorMatrixState transform) {
    super(transform);
    System.arraycopy(transform.scaled, 0, this.scaled, 0, this.scaled.length);
    this.dirty = transform.dirty;
    this.scale = transform.scale;
  }

  public ColorMatrixState(RenderPipeline rd) {
    super(rd);
  }

  /**
   * Fills outs[0..16], so outs needs at least 17 entries; entries 8 through 16 end up zero.
   */
  public static void setIdentity(float[] outs) {
    Pixels.writeUnitFloats(3355443, 2, outs, 0);
    Pixels.writeUnitFloats(-3355444, 2, outs, 4);
    Pixels.writeUnitFloats(0, 2, outs, 8);
    Pixels.writeUnitFloats(0, 2, outs, 12);
    outs[16] = 0.0F;
  }
  @Override
  public void setOpacity(float value) {
    super.setOpacity(value);
    dirty = true;
  }
  @Override
  public void setVector(int kind, float a, float b, float c) {
    super.setVector(kind, a, b, c);
    switch (kind) {
    case 1:
      dirty = true;
    }
  }
  @Override
  public Object copy() {
    return new ColorMatrixState(this);
  }
  /**
   * Returns true only when the scale actually changes and the state is not frozen; setting 1.0
   * twice returns false and leaves the cache valid.
   */
  boolean setScale(float scale) {
    if(scale != this.scale) {
      this.scale = scale;
      dirty = true;
      return !frozen;
    }
    return false;
  }
  public void copyMatrix(float[] dst, boolean flag) {
    if(dirty) {
      dirty = false;
      scaled[3] = matrix[7] * scale;
      scaled[0] = matrix[4];
      scaled[1] = matrix[5];
      scaled[2] = matrix[6];
    }
    // The whole matrix is copied first and then dst[4..7] is overwritten with the cache, so dst
    // must hold at least matrix.length and at least 8 entries.
    System.arraycopy(matrix, 0, dst, 0, matrix.length);
    System.arraycopy(scaled, 0, dst, 4, 4);
  }
}
