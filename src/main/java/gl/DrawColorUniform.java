/*
 * Holds the blending, depth, colour-mask and depth-offset settings set through the Material calls,
 * and turns them into GL state in applyTo. A state made from a pipeline starts at the reset
 * defaults. The static reset puts GL itself into those same defaults, so the two must be changed
 * together.
 */
package gl;

import app.render.RenderPipeline;
import app.render3d.CompositingMode;
import app.state.Material;

/**
 * The GL compositing state (id 409). The blend mode and variant index GlConstants.BLEND_FACTORS
 * as the source and destination factors.
 */
public class DrawColorUniform extends CompositingMode implements Material {

  public DrawColorUniform(DrawColorUniform source) {
    super(source);
  }

  public DrawColorUniform(RenderPipeline rd) {
    super(rd);
    reset();
  }

  /**
   * Puts GL into the state of a reset compositing mode.
   */
  static void reset(GlApi gl) {
    // Each call matches a default of the instance reset, in the order applyTo sets them; polygon
    // offset ends off because reset sets both offsets to 0.
    gl.glDisable(3042);
    gl.glEnable(2929);
    gl.glDepthMask(true);
    gl.glColorMask(true, true, true, true);
    gl.glDisable(32823);
  }

  void applyTo(GlRenderer renderer) {
    GlApi gl = renderer.getGl();
    int src = getBlendMode();
    int dst = getBlendVariant();
    // GL_ONE, GL_ZERO draws over the frame, so blending stays off.
    if(src == 1 && dst == 0) {
      gl.glDisable(3042);
    }
    else {
      gl.glEnable(3042);
      gl.glBlendFunc(GlConstants.BLEND_FACTORS[src], GlConstants.BLEND_FACTORS[dst]);
    }
    if(isDepthTestEnabled()) {
      gl.glEnable(2929);
    }
    else {
      gl.glDisable(2929);
    }
    gl.glDepthMask(isDepthWriteEnabled());
    boolean rgb = isColorWriteEnabled();
    gl.glColorMask(rgb, rgb, rgb, isAlphaWriteEnabled());
    // Offset is on only while either value is non-zero, e.g. factor 1 with units 0 enables it;
    // both 0 turn it off, so a reset state leaves no offset behind.
    float factor = getDepthOffsetFactor();
    float units = getDepthOffsetUnits();
    // 32823 is GL_POLYGON_OFFSET_FILL.
    if(factor != 0.0F || units != 0.0F) {
      gl.glEnable(32823);
      gl.glPolygonOffset(factor, units);
    }
    else {
      gl.glDisable(32823);
    }
  }

  @Override
  public float getValue() {
    return getAlphaThreshold();
  }

  @Override
  public void reset() {
    setBlending(1, 0);
    setDepthTestEnabled(true);
    setDepthWriteEnabled(true);
    setColorWriteEnabled(true);
    setAlphaWriteEnabled(true);
    setAlphaThreshold(0.0F);
    setDepthOffset(0.0F, 0.0F);
  }

  @Override
  public void configure(int depthFlags, float threshold, boolean premultiplied) {
    // GL_ONE or GL_SRC_ALPHA, then GL_ONE_MINUS_SRC_ALPHA
    setBlending(premultiplied ? 1 : 4, 5);
    // Bit 2 turns depth test on and bit 4 depth write, so 6 turns both on and 0 both off; colour
    // write and depth offset keep whatever they held.
    setDepthTestEnabled((depthFlags & 2) != 0);
    setDepthWriteEnabled((depthFlags & 4) != 0);
    setAlphaThreshold(threshold);
  }

  @Override
  public void configureSimple(boolean premultiplied) {
    configure(0, 0.0F, premultiplied);
  }

  @Override
  public Object copy() {
    return new DrawColorUniform(this);
  }

}
