/*
 * Base for a texture-capable GL renderer. It lazily creates the GlApi and a ShaderCache, and
 * uploads images into GL_TEXTURE_2D objects with mapped filter and wrap modes. It also creates and
 * deletes textures, shaders and programs by object type. initialize runs buildState first, so gl
 * and the shader cache exist before the base renderer starts. detachContext releases the cached
 * shaders and programs before the base renderer detaches.
 */
package gl;

import app.buffer.BufferUtil;
import app.game.GameContext;
import app.graphics.DrawContext;
import app.graphics.SpriteLayer;
import app.render.RenderPipeline;
import app.render.TexturedShape;
import gui.element.ImageLoaderBase;
import gui.element.Texture;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import render3d.BaseRenderer;
import render3d.Game;
import render3d.LevelConfig;

public abstract class TextureRendererBase extends BaseRenderer {

  private static final int[][] TEXTURE_FORMATS = { new int[] { 4, 0, 1, 128, 129 }, new int[] { 4, 0, 1 }, new int[] { 4, 0, 1 }, new int[] { 4, 128 }, new int[] { 129, 128 }, new int[] { 4, 0, 1 }, new int[] { 0 }, new int[] { 4, 0, 1 } };
  protected GlApi gl;
  private ShaderCache shaderCache;
  
  protected TextureRendererBase(GameContext gc, ImageLoaderBase loader, RenderPipeline rd, int[] program, int[] attachments) {
    super(gc, loader, rd, TEXTURE_FORMATS, program, attachments);
  }

  protected abstract GlApi createGl();
  protected void uploadImage(Texture image, boolean pot) {
    byte[] pixels;
    int format = image.getPixelFormat();
    // Format 1 pixels are requested as format 2 with the power-of-two flag; other formats are
    // requested as they are, without it.
    if(format == 1) {
      pixels = image.getPixelsAs(2, pot);
    }
    else {
      pixels = image.getPixelsAs(format, false);
    }
    ByteBuffer buffer = BufferUtil.allocate(pixels.length, null);
    buffer.put(pixels);
    ((Buffer) buffer).rewind();

    // The same enum serves as both internal and external format, with unsigned-byte texels; format
    // 1 falls through to GL_RGBA in glFormat.
    int imageFormat = GlConstants.glFormat(format);
    gl.glTexImage2D(3553, 0, imageFormat, image.getWidth(), image.getHeight(), 0, imageFormat, 5121, buffer);
    // The native buffer is freed right after the upload call returns.
    BufferUtil.free(buffer);
  }
  // Creates a GL_TEXTURE_2D texture with the given wrap and filter modes and uploads the image
  @Override
  protected int computeLayer(Texture image, int xwrap, int ywrap, int mipmapMode, int texelFilter, int magnifyFilter, boolean pot) {
    // The texture id comes from the input queue instead of a fresh glGenTextures call, and it is
    // bound first so that the following parameters apply to it.
    int nextId = this.inputQueue.nextId();
    gl.glBindTexture(3553, nextId);

    int minFilter = GlConstants.minFilter(mipmapMode, texelFilter);
    int magFilter = GlConstants.magFilter(magnifyFilter);
    // These calls set GL_TEXTURE_MIN_FILTER, GL_TEXTURE_MAG_FILTER, GL_TEXTURE_WRAP_S and
    // GL_TEXTURE_WRAP_T in turn.
    gl.glTexParameterf(3553, 10241, minFilter);
    gl.glTexParameterf(3553, 10240, magFilter);
    gl.glTexParameterf(3553, 10242, GlConstants.wrapMode(xwrap));
    gl.glTexParameterf(3553, 10243, GlConstants.wrapMode(ywrap));
    
    uploadImage(image, pot);
    // Mipmaps are generated only after the level-0 upload, because they are derived from it.
    if(TexturedShape.toBoolean(mipmapMode)) {
      gl.generateMipmap(3553);
    }

    return nextId;
  }
  protected void ensureGl() {
    // Both gl and shaderCache stay null until the first call, so getShaderCache returns null
    // before buildState or initialize has run.
    if(gl == null) {
      gl = createGl();
      shaderCache = new ShaderCache(this);
    }
  }
  
  @Override
  public final int mapDataType(int i) {
    return GlConstants.glDataType(i);
  }
  @Override
  public final int mapPassIndex(int i) {
    return GlConstants.attribIndexToGl(i);
  }
  @Override
  public void logError(String method, String message, String details) {
    // Reading the GL error clears the pending error flag.
    gl.glGetError();
  }
  @Override
  public void detachContext(Game state, LevelConfig surface) {
    ShaderCache shaderCache = this.shaderCache;
    if(shaderCache != null) {
      shaderCache.releaseAll();
    }
    super.detachContext(state, surface);
  }
  @Override
  public void genObjects(int type, int[] ints, int off, int len) {
    // Type 0 makes textures; ColorQuadRenderer handles type 1 as buffers before a call reaches
    // this method.
    if(type != 0) {
      super.genObjects(type, ints, off, len);
      return;
    }
    
    gl.glGenTextures(len, ints, off);
  }
  public DrawContext buildState() {
    GlRenderer d3dPipeRenderer = (GlRenderer)this.getRenderContext();
    ensureGl();
    d3dPipeRenderer.setGlApi(gl);
    return d3dPipeRenderer;
  }
  public final ShaderCache getShaderCache() {
    return shaderCache;
  }
  @Override
  public void releaseObjects(int type, int[] refs, int off, int len) {
    switch(type) {
    case 0: {
      gl.glDeleteTextures(len, refs, off);
      break;
    }
    case 2:
    case 3: {
      int end = off + len;
      for(int a = off; a < end; ++a) {
        gl.deleteShader(refs[a]);
      }
      break;
    }
    case 4: {
      // len becomes the end index, so refs[off] through refs[off + len - 1] are deleted.
      len += off;
      while(off < len) {
        gl.deleteProgram(refs[off]);
        ++off;
      }
      break;
    }
    default:
      super.releaseObjects(type, refs, off, len);
    }
  }
  @Override
  public SpriteLayer createLayer(int width, int height, int imageKind) {
    return new TextureObject(this, width, height);
  }
  @Override
  protected void initialize() {
    buildState();
    super.initialize();
  }
  
}
