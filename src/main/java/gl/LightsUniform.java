package gl;

import app.render.RenderPipeline;
import app.render3d.Fog;
import app.state.UniformSet;

/**
 * The GL fog state (id 408), kept as the shader reads it: mode 0 is linear fog from vec2Data[0]
 * to vec2Data[1], mode 1 exponential fog of density vec2Data[0]; vec3Data is the fog colour.
 */
public class LightsUniform extends Fog implements UniformSet {

  final float[] vec2Data = new float[2];
  final float[] vec3Data = new float[3];

  public LightsUniform(LightsUniform source) {
    super(source);
    update();
  }

  public LightsUniform(RenderPipeline rd) {
    super(rd);
    update();
  }

  private void update() {
    if(getMode() == 0) {
      vec2Data[0] = getNear();
      vec2Data[1] = getFar();
    }
    else {
      vec2Data[0] = getDensity();
      vec2Data[1] = 0.0F;
    }
    int rgb = getColor();
    vec3Data[0] = ((rgb >> 16) & 0xFF) / 255.0F;
    vec3Data[1] = ((rgb >> 8) & 0xFF) / 255.0F;
    vec3Data[2] = (rgb & 0xFF) / 255.0F;
  }

  /**
   * The fog mode that the shader reads from u_FogMode.
   */
  int getLightCount() {
    return getMode();
  }

  @Override
  public void setColor(int rgb) {
    super.setColor(rgb);
    update();
  }

  @Override
  public void setMode(int mode) {
    super.setMode(mode);
    update();
  }

  @Override
  public void setDensity(float density) {
    super.setDensity(density);
    update();
  }

  @Override
  public void setLinearRange(float near, float far) {
    super.setLinearRange(near, far);
    update();
  }

  @Override
  public Object copy() {
    return new LightsUniform(this);
  }

}
