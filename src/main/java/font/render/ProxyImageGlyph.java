/*
 * Glyph that renders the characters of another font, its target, into its own texture and then
 * draws from that texture as a pixel glyph. Until cells exist, widths come from the target.
 * Characters applied here are handed to the target's glyph as well. refreshImage rebuilds the
 * texture at the current image size, drawing each character of the char map into its cell.
 * setTarget copies the target's metrics and properties, and channel values set here are pushed
 * into the target wherever it has that channel.
 */
package font.render;

import chars.CharSet;
import app.graphics.DrawContext;
import app.graphics.Pixels;
import gui.element.ImageLoaderBase;
import gui.element.Texture;

public class ProxyImageGlyph
extends PixelGlyph
implements Wrappable
{
  private Color target;
  private ImageLoaderBase imageFactory;

  protected ProxyImageGlyph( FontManager owner, ImageLoaderBase factory, Color font )
  {
    super( owner, font.getGlyph().getName2(), 0 );
    imageFactory = factory;
    // setTarget must run before the channel calls below, because setChannelValue reads the
    // target's channel count.
    setTarget( font );
    addFlags( 6144 );
    setChannelValue( 0, 16711935 );
    setChannelValue( 1, -1 );
  }

  @Override
  public final float getCharWidth( char c )
  {
    // Before any cells are laid out, widths come straight from the target font.
    if( getGlyphs() == null )
    {
      return target.getCharWidth( c );
    }
    else
    {
      return super.getCharWidth( c );
    }
  }

  @Override
  protected boolean applyChars( char[] chars )
  {
    // The target's glyph receives the characters before this glyph applies them.
    target.getGlyph().applyChars( chars );
    return super.applyChars( chars );
  }

  @Override
  protected void refreshImage()
  {
    Texture texture = getSourceFont();
    int width = getImageWidth();
    int height = getImageHeight();

    // A texture of the wrong size is released and not reused; a width of 0 then leaves no texture
    // at all.
    if( texture != null && ( texture.getWidth() != width || texture.getHeight() != height ) )
    {
      texture = null;
      setBackingFont( null );
    }

    if( width != 0 )
    {
      Texture built = buildProxyFont( texture, width, height, getCharMap(), getGlyphs() );

      // setBackingFont is skipped when the same texture was drawn into again, so its existing
      // attachment is kept.
      if( built != texture )
      {
        setBackingFont( built );
      }
    }

    removeFlags( 131072 );
  }

  @Override
  public final Color getTarget()
  {
    return target;
  }

  protected Texture buildProxyFont( Texture texture, int width, int height, CharSet chars, CharCell[] cells )
  {
    if( texture == null )
    {
      // A missing texture is created at the requested size; an existing one is drawn over in
      // place.
      texture = imageFactory.createTexture( width, height );
    }

    texture.setLabel( "ProxyImageFont.createCharImagesFromBitmapData" );
    DrawContext ctx = texture.getDrawContext();
    Color font = target;
    hasFlags( 16 );
    int count = chars.size();
    int foreground = getChannelValue( 0 );
    int background = getChannelValue( 1 );
    ctx.useColor( foreground );
    ctx.storeColor( background );

    for( int index = 0; index < count; ++index )
    {
      CharCell cell = cells[ index ];
      int cellX = (int)cell.x;
      int cellY = (int)cell.y;
      float x = (float)cellX;
      float y = (float)cellY;
      // Each character is drawn at its cell's top-left corner, inside a view of the cell's integer
      // size.
      ctx.setViewRect( x, y, (int)cell.width, (int)cell.height );
      font.drawTo( ctx, chars.charAt( index ), x, y, 9 );
    }

    ctx.destroy();

    // Textures with flag 32 get flag 128 unless this glyph has flag 16384. Other textures are
    // replaced by a tinted copy when channel 0 of the foreground is not 255, and the untinted
    // texture is destroyed.
    if( texture.hasFlags( 32 ) )
    {
      if( !hasFlags( 16384 ) )
      {
        texture.addFlags( 128 );
      }
    }
    else
    {
      int alpha = Pixels.channel( foreground, 0 );

      if( alpha != 255 )
      {
        Texture tinted = imageFactory.createTinted( texture, foreground, alpha );
        texture.destroy();
        texture = tinted;
      }
    }

    return texture;
  }

  @Override
  public void setTarget( Color font )
  {
    float fontAdvance = font.getAdvance();
    Glyph glyph = font.getGlyph();

    // Nothing happens when the same font, advance and name are already set, so repeated calls do
    // not flush the glyph again.
    if( target != font || advance != fontAdvance || !glyph.getName2().equals( getName2() ) )
    {
      target = font;
      setAdvance( fontAdvance );
      setAscent( glyph.getAscent() );
      ShadowFonts.copyProperties( this, glyph );

      if( glyph instanceof PixelGlyph )
      {
        PixelGlyph pixelGlyph = (PixelGlyph)glyph;
        // super is used so that values copied from the target are not written back to it.
        super.setChannelValue( 0, pixelGlyph.getChannelValue( 0 ) );
        super.setChannelValue( 1, pixelGlyph.getChannelValue( 1 ) );
      }
    }
  }

  @Override
  public void setChannelValue( int channel, int value )
  {
    // Channels the target lacks are kept only on this glyph.
    if( channel < target.getChannelCount() )
    {
      target.setChannelValue( channel, value );
    }

    super.setChannelValue( channel, value );
  }
}
