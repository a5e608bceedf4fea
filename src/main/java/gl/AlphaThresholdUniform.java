package gl;

import app.render.state.AttributeSet;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.render.StateFlags;
import app.render.TexturedShape;
import app.state.Material;
import gui.element.Texture;

/**
 * The GL appearance (id 412): compositing, polygon, material and fog states plus the texture
 * units, and the shader programs linked for it, one per renderer state index.
 */
public class AlphaThresholdUniform extends AttributeSet {

  private int[] programKeys = new int[4];
  private ShaderProgram[] programs = new ShaderProgram[4];
  private int programCount;

  public AlphaThresholdUniform(AlphaThresholdUniform source) {
    super(source);
  }

  public AlphaThresholdUniform(RenderPipeline rd) {
    super(rd);
  }

  @Override
  public Object copy() {
    return new AlphaThresholdUniform(this);
  }

  @Override
  public Material getDelegate() {
    if(getCompositingMode() == null) {
      setCompositingMode((DrawColorUniform)getPipeline().createSimpleObject(409));
    }
    return (Material)getCompositingMode();
  }

  /**
   * The material, when it has a specular colour.
   */
  ColorMatrixState getSpecular() {
    ColorMatrixState m = (ColorMatrixState)getPolygonMode();
    return m != null && (m.getColor(2) & 0xFFFFFF) != 0 ? m : null;
  }

  ShaderProgram getCachedProgram(int stateIndex) {
    for(int i = 0; i < programCount; i++) {
      if(programKeys[i] == stateIndex) {
        return programs[i];
      }
    }
    return null;
  }

  /**
   * Links the program for the renderer's state and keeps it under stateIndex. Lighting is on
   * only with a material, vertex normals and lights.
   */
  ShaderProgram buildProgram(GlRenderer renderer, int flags, int stateIndex) {
    int lightBit = StateFlags.NORMALS | StateFlags.LIGHTS;
    boolean lit = getPolygonMode() != null && (flags & lightBit) == lightBit;
    int vflags = flags & (StateFlags.COLORS | StateFlags.shaderMask);
    int lights = 0;
    if(lit) {
      vflags |= lightBit | (flags & 0x100);
      lights = stateIndex >>> StateFlags.LIGHT_COUNT_SHIFT;
    }
    int fflags = flags & (StateFlags.shaderMask | 0x200);
    int[] texUnits = new int[4];
    int off = 0;
    for(int i = 0; i < 2; i++) {
      if((flags & (StateFlags.TEXTURE0 << i)) != 0) {
        TexturedShape unit = getChild(i);
        Texture image = unit.getMaterial();
        texUnits[off++] = GlConstants.glFormat(image.getPixelFormat());
        texUnits[off++] = unit.getAlpha();
      }
    }
    ShaderCache cache = ((TextureRendererBase)renderer.getContext()).getShaderCache();
    ShaderProgram program = cache.getProgram(vflags, fflags, lights, texUnits, off);
    if(!program.isLinked()) {
      program.link(renderer);
    }
    keepProgram(stateIndex, program);
    return program;
  }

  private void keepProgram(int stateIndex, ShaderProgram program) {
    for(int i = 0; i < programCount; i++) {
      if(programKeys[i] == stateIndex) {
        programs[i] = program;
        return;
      }
    }
    if(programCount == programs.length) {
      int[] keys = new int[programCount * 2];
      ShaderProgram[] grown = new ShaderProgram[programCount * 2];
      System.arraycopy(programKeys, 0, keys, 0, programCount);
      System.arraycopy(programs, 0, grown, 0, programCount);
      programKeys = keys;
      programs = grown;
    }
    programKeys[programCount] = stateIndex;
    programs[programCount++] = program;
  }

  /**
   * Sets the renderer's state for drawing with this appearance; alpha (0 to 255) scales the
   * material's opacity.
   */
  @Override
  public void render(Renderer3D renderer, int alpha) {
    GlRenderer r = (GlRenderer)renderer;
    r.stateFactory = this;
    r.setMaterial(getDelegate());
    r.setFaceCulling((CullState)getLight());
    r.applyProgram((ColorMatrixState)getPolygonMode(), alpha / 255.0F);
    r.setUniformSet((LightsUniform)getFog());
    r.bindTextures(children);
  }

  /**
   * Gives this appearance its own copy of the material, so colours set on it stay its own.
   */
  @Override
  public void refresh() {
    if(getPolygonMode() != null) {
      setPolygonMode((ColorMatrixState)getPolygonMode().copy());
    }
  }

  /**
   * True when the appearance has a material whose colours follow the node's.
   */
  @Override
  public boolean needsUpdate() {
    return getPolygonMode() != null;
  }

  /**
   * The material colour of the given kind as ARGB, or -1 (white) without a material.
   */
  @Override
  public int indexOfType(int kind) {
    return getPolygonMode() != null ? getPolygonMode().getColor(kind) : -1;
  }

  /**
   * Sets the material colour of the given kind.
   */
  @Override
  public void setIntParam(int kind, int argb) {
    if(getPolygonMode() != null) {
      getPolygonMode().setColor(kind, argb);
    }
  }

  /**
   * Index 7 is the material's shininess.
   */
  @Override
  public void setParam(int index, float value) {
    if(index == 7 && getPolygonMode() != null) {
      getPolygonMode().setShininess(value);
    }
  }

}
