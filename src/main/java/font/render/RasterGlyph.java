/*
 * Draws one character of a bitmap glyph at its natural size. The cell's rectangle of the glyph's
 * image is copied unscaled to the corner that placeChar works out from the position and anchor.
 */
package font.render;

import app.graphics.DrawContext;
import app.vecmath.Vector3;
import gui.element.Texture;

/**
 * A font over a bitmap glyph that draws each character's cell pixel for pixel.
 */
public class RasterGlyph
extends Color
{
  /**
   * Shared by every instance and overwritten on each draw; it only carries the corner from
   * placeChar to drawImage.
   */
  private static final Vector3 corner = new Vector3();

  public RasterGlyph( int style, float scale )
  {
    super( style, scale );
  }

  protected RasterGlyph( RasterGlyph source )
  {
    super( source );
  }

  @Override
  public Object createCopy()
  {
    return new RasterGlyph( this );
  }

  @Override
  public void drawTo( DrawContext context, char c, float x, float y, int anchor )
  {
    BitmapGlyph glyph = (BitmapGlyph)getGlyph();
    CharCell cell = glyph.findGlyph( c );
    Texture image = glyph.getFontImage();

    // A character the glyph has no cell for, or a glyph with no image yet, draws nothing.
    if( cell != null && image != null )
    {
      placeChar( c, x, y, anchor, corner );
      context.drawImage( image, cell.x, cell.y, cell.width, cell.height, 0, corner.x, corner.y, 0, 0 );
    }
  }
}
