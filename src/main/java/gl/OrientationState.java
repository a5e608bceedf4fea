/*
 * Builds a four-row texture-coordinate matrix from this 2D transform's first color, its scale and
 * its order. Order 0 writes fixed rows. Any other order sends a default point or vector through
 * the given transform and stores the normalized result as the last row. The three static scratch
 * arrays are shared by every instance and every call.
 */
package gl;

import app.geom.BaseTransform;
import app.graphics.Pixels;
import app.render.RenderPipeline;
import app.render.Transform2D;
import app.util.ArrayUtil;
import app.vecmath.Vector3;
import app.vecmath.Vector4Utils;

public class OrientationState extends Transform2D {

  private static final float[] scratchA = new float[4];
  private static final float[] scratchB = new float[4];
  private static final float[] scratchC = new float[4];

  public OrientationState(OrientationState transform) {
    super(transform);
  }
  OrientationState(RenderPipeline rd) {
    super(rd);
  }
  @Override
  public Object copy() {
    return new OrientationState(this);
  }
  
  void fillTexMatrix(BaseTransform transform, float[] outs, int off) {
    float[] temp = scratchC;
    // The color is expanded into temp, and a scale other than 1 is applied to that range of temp
    // before it is copied out.
    Pixels.writeUnitFloats(getColor(0), 2, temp, 0);
    float scale = getScaleX();
    if(scale != 1.0F) {
      ArrayUtil.scaleRange(temp, scale, 0, 3);
    }
    
    int order = getOrder();
    if(order == 0) {
      Vector4Utils.copyAt(outs, off + 0, temp, 0);
      temp = scratchB;
      Vector4Utils.copyAt(outs, off + 4, temp, 0);
      Vector4Utils.copyAt(outs, off + 8, temp, 0);
      Vector4Utils.copyAt(outs, off + 12, defaultMatrix, 0);
    }
    else { 
      float[] p = scratchA;
      Vector4Utils.copyAt(outs, off + 0, scratchB, 0);
      Vector4Utils.copyAt(outs, off + 4, temp, 0);
      Vector4Utils.copyAt(outs, off + 8, temp, 0);
      if(order == 2) {
        // Order 2 starts from defaultMatrix, and every other nonzero order starts from
        // defaultVector.
        Vector4Utils.copy(p, defaultMatrix);
        transform.transformPoints3D(p, 0, 1, 1, 3);
      }
      else {
        Vector4Utils.copy(p, defaultVector);
        transform.transformPoints3D(p, 0, 1, 0, 3);
      }
      // normalize the transformed direction
      Vector4Utils.scale(p, 1.0F / Vector3.length(p[0], p[1], p[2]));
      Vector4Utils.copyAt(outs, off + 12, p, 0);
    }
  }

}
