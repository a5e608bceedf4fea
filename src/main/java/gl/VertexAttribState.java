/*
 * Textured-shape state that mirrors its color mask into a two-slot float vertex buffer when the
 * alpha code is 1 or 2, and drops that buffer for any other code.
 */
package gl;

import app.graphics.Pixels;
import app.render.RenderPipeline;
import app.render.TexturedShape;
import app.util.Bounds;

public class VertexAttribState extends TexturedShape {

  public VertexAttribState(VertexAttribState attribs) {
    super(attribs);
  }

  public VertexAttribState(RenderPipeline rd) {
    super(rd);
  }
  private static boolean isVec2Type(int vtype) {
    return vtype == 0x01 || vtype == 0x02;
  }
  static int twice(int value) {
    return value * 2;
  }
  @Override
  public Object copy() {
    return new VertexAttribState(this);
  }
  @Override
  public void setColorMask(int mask) {
    super.setColorMask(mask);
    // The buffer is created on first need and reused afterwards; for any other alpha code, the
    // vertices are set to null.
    if(isVec2Type(this.alpha)) {
      float[] vecs = getVertices();
      if(vecs == null) {
        vecs = Pixels.newFloatBuffer(2);
        setVertices(vecs);
      }
      Pixels.writeUnitFloats(mask, 2, vecs, 0);
    }
    else {
      setVertices(null);
    }
  }
  @Override
  public void setAlpha(int alpha) {
    super.setAlpha(alpha);
    int colorMask = getColorMask();
    // Reapplying the current mask lets the vertex buffer follow the new alpha code.
    setColorMask(colorMask);
  }
  
  void addVertexAttribs(Bounds intBuffer) {
    // Appends two ints per call, the material id and then the alpha code, in that order.
    intBuffer.add(material.getId());
    intBuffer.add(this.alpha);
  }

}
