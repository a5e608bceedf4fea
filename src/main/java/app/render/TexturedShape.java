/*
 * Holds a node's drawing state: material, byte offsets and colour, alpha, colour mask, enabled
 * flag and an optional Transform. It resolves that state to a shared CachedStateNode from the
 * surface renderer. Setters of that state, except setTexture, set cacheDirty, and getOrBuildLayer
 * looks the layer up again only when it is missing or dirty, releasing the old one and attaching
 * the new one. applyValue passes commands to the base, then the Transform, then handles command 18
 * itself.
 */
package app.render;

import app.core.ValueSetter;
import gui.element.Texture;
import app.geom.Transform;
import app.graphics.Pixels;
import java.io.DataInput;
import java.io.IOException;
import app.loader.AbstractBinaryLoader;
import app.log.Diagnostics;
import ui.ref.RefUtil;
import app.util.CopyUtil;
import app.util.Orderable;

public class TexturedShape
  extends CountedNode
  implements Orderable
{
  /**
   * Shares the cached layer and calls onAttach so this copy's later release is matched.
   */
  protected TexturedShape(TexturedShape src)
  {
    super(src);
    this.material = ((Texture)RefUtil.replaceItem(this, src.material, null));
    this.cachedLayer = src.cachedLayer;
    if (this.cachedLayer != null) {
      this.cachedLayer.onAttach();
    }
    this.cacheDirty = src.cacheDirty;
    this.offsetX = src.offsetX;
    this.offsetY = src.offsetY;
    this.red = src.red;
    this.green = src.green;
    this.blue = src.blue;
    this.alpha = src.alpha;
    this.colorMask = src.colorMask;
    this.texture = ((Transform)CopyUtil.copyOrNull(src.texture));
  }
  
  /**
   * Defaults: offset 0,0, colour red 0, green 2, blue 2 (as setTintNoRed), alpha 3, mask 0.
   */
  protected TexturedShape(RenderPipeline context)
  {
    super(context, 404);
    setTypeCode(32);
    setOffset(0, 0);
    setColor(getDefaultRed(), getDefaultGreen(), getDefaultBlue());
    setAlpha(3);
    setColorMask(0);
  }
  
  public static int getDefaultBlue()
  {
    return defaultBlue;
  }
  
  public static int getDefaultGreen()
  {
    return defaultGreen;
  }
  
  public static int getDefaultRed()
  {
    return defaultRed;
  }
  
  public static boolean toBoolean(int value)
  {
    return value != 0;
  }
  
  public final boolean isEnabled()
  {
    return this.enabled;
  }
  
  public final int getColorMask()
  {
    return this.colorMask;
  }
  
  public final int getAlpha()
  {
    return this.alpha;
  }
  
  public final float[] getVertices()
  {
    return this.vertices;
  }
  
  public final Texture getMaterial()
  {
    return this.material;
  }
  
  /**
   * The first handler reporting success ends the chain.
   */
  @Override
  public boolean applyValue(int code, float[] args)
  {
    boolean success = super.applyValue(code, args);
    if (success) {
      return success;
    }
    Transform texture2D = this.texture;
    if (texture2D == null) {
      success = false;
    } else {
      success = ValueSetter.apply(texture2D, code, args);
    }
    if (success) {
      return success;
    }
    // command 18: new color from the arguments, top byte of the old mask kept
    if (code == 18)
    {
      // A packed 0x00112233 with an old mask 0x80FFFFFF gives 0x80112233.
      int alpha = Pixels.argbFromFloats(0, args, 0);
      setColorMask(alpha | this.colorMask & 0xFF000000);
      success = true;
    }
    return success;
  }
  
  /**
   * The lookup key is material, offsets, colour and enabled; alpha and mask only force a new
   * lookup. A null result keeps later calls looking.
   */
  public final CachedStateNode getOrBuildLayer()
  {
    if ((this.cachedLayer == null) || (this.cacheDirty))
    {
      SurfaceRenderer layerData = getSurfaceRenderer();
      Texture material = this.material;
      byte offsetX = this.offsetX;
      byte offsetY = this.offsetY;
      byte red = this.red;
      byte green = this.green;
      byte blue = this.blue;
      boolean enabled = this.enabled;
      CachedStateNode cached = layerData.findOrCreateSurface(material, offsetX, offsetY, red, green, blue, enabled, 
        1);
      if (cached != this.cachedLayer)
      {
        // Releasing the replaced layer balances this node's earlier onAttach on it.
        if (this.cachedLayer != null) {
          layerData.releaseIfUnused(this.cachedLayer);
        }
        this.cachedLayer = cached;
        if (cached != null) {
          cached.onAttach();
        }
      }
      this.cacheDirty = false;
    }
    return this.cachedLayer;
  }
  
  public final Transform getTexture()
  {
    return this.texture;
  }
  
  @Override
  public Object copy()
  {
    return new TexturedShape(this);
  }
  
  /**
   * Material is compared by identity, along with offsets, colours, alpha, mask and enabled.
   */
  public boolean isSameAs(TexturedShape other)
  {
    Transform left = this.texture;
    Transform right = other.texture;
    if ((left == null) != (right == null)) {
      return false;
    }
    if ((this.texture != null) && (other.texture != null)) {
      Diagnostics.failUnimplemented("Tex2D", "isEqual");
    }
    if ((this.material != other.material) || 
      (this.offsetX != other.offsetX) || (this.offsetY != other.offsetY) || 
      (this.red != other.red) || (this.green != other.green) || 
      (this.blue != other.blue) || (this.alpha != other.alpha) || 
      (this.colorMask != other.colorMask) || (this.enabled != other.enabled)) {
      return false;
    }
    return true;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    this.cacheDirty = true;
  }
  
  public void setColorMask(int cmask)
  {
    this.colorMask = cmask;
    this.cacheDirty = true;
  }
  
  public void setAlpha(int alpha)
  {
    // Cut to a byte: 300 becomes 44, 200 becomes -56; setColor and setOffset do the same.
    this.alpha = ((byte)alpha);
    this.cacheDirty = true;
  }
  
  public void setVertices(float[] verts)
  {
    this.vertices = verts;
  }
  
  public void setColor(int red, int green, int blue)
  {
    this.red = ((byte)red);
    this.green = ((byte)green);
    this.blue = ((byte)blue);
    this.cacheDirty = true;
  }
  
  public final void setDefaultColor()
  {
    setColor(2, 2, 2);
  }
  
  public final void setTintNoRed()
  {
    setColor(0, 2, 2);
  }
  
  /**
   * Reports only equality: 0 when isSameAs holds, -1 for anything else.
   */
  @Override
  public int compareTo(Object obj)
  {
    if (((obj instanceof TexturedShape)) && (isSameAs((TexturedShape)obj))) {
      return 0;
    }
    return -1;
  }
  
  /**
   * material must not be null since hasFlag is called on it; flag 64 disables the shape, otherwise
   * the renderer's premultiply preference decides.
   */
  public void setMaterial(Texture material)
  {
    this.material = ((Texture)RefUtil.replaceItem(this, material, this.material));
    setEnabled(material.hasFlag(64) ? false : getSurfaceRenderer().isAlphaPremultiplyPreferred());
    // The material is also a cache key, so the rebuild is requested here.
    this.cacheDirty = true;
  }
  
  /**
   * Lets go of the cached layer; the next getOrBuildLayer finds or makes it again.
   */
  public void clear()
  {
    if (this.cachedLayer != null) {
      getSurfaceRenderer().releaseIfUnused(this.cachedLayer);
      this.cachedLayer = null;
    }
    this.cacheDirty = true;
  }
  
  public void setTexture(Transform texture)
  {
    this.texture = texture;
  }
  
  public void setOffset(int x, int y)
  {
    this.offsetX = ((byte)x);
    this.offsetY = ((byte)y);
    this.cacheDirty = true;
  }
  
  /**
   * Drops the material reference and releases the cached layer.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.material != null) {
      this.material = ((Texture)RefUtil.replaceItem(this, null, this.material));
    }
    if (this.cachedLayer != null) {
      getSurfaceRenderer().releaseIfUnused(this.cachedLayer);
    }
  }
  
  /**
   * The Transform becomes what convertItem returns for code 416, then the node itself is passed
   * with code 404.
   */
  @Override
  public void readFrom(DataInput in, AbstractBinaryLoader context)
    throws IOException
  {
    super.readFrom(in, context);
    setTexture((Transform)context.convertItem(416, this.texture, in));
    context.convertItem(404, this, in);
  }
  
  /**
   * defaultRed has no initialiser, so it is 0.
   */
  private static byte defaultGreen = 2;
  private static byte defaultRed;
  private static byte defaultBlue = 2;
  protected Texture material;
  protected CachedStateNode cachedLayer;
  protected float[] vertices;
  protected Transform texture;
  protected byte offsetX;
  protected byte offsetY;
  protected byte red;
  protected byte green;
  protected byte blue;
  protected byte alpha;
  protected int colorMask;
  private boolean enabled;
  /**
   * Set whenever state changes; forces the next getOrBuildLayer to look up again.
   */
  private boolean cacheDirty;
}
