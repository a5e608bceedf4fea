/*
 * Draws one character of a bitmap glyph scaled by the font's character factor. The cell's
 * rectangle of the glyph's image is stretched into a box that much larger, at the corner placeChar
 * works out.
 */
package font.render;

import app.graphics.DrawContext;
import app.vecmath.Vector3;
import gui.element.Texture;

/**
 * A font over a bitmap glyph that draws each character's cell scaled to the font's size.
 */
public class VectorGlyph
extends Color
{
  /**
   * Shared by every instance and overwritten on each draw.
   */
  private static final Vector3 corner = new Vector3();

  public VectorGlyph( int style, float scale )
  {
    super( style, scale );
  }

  protected VectorGlyph( VectorGlyph source )
  {
    super( source );
  }

  @Override
  public Object createCopy()
  {
    return new VectorGlyph( this );
  }

  @Override
  public void drawTo( DrawContext context, char c, float x, float y, int anchor )
  {
    BitmapGlyph glyph = (BitmapGlyph)getGlyph();
    CharCell cell = glyph.findGlyph( c );
    Texture image = glyph.getFontImage();

    if( cell != null && image != null )
    {
      float factor = getCharFactor();
      placeChar( c, x, y, anchor, corner );
      // The destination is the cell times the factor, e.g. an 8 by 10 cell at factor 1.5 fills 12
      // by 15, while the source rectangle stays the cell's own.
      context.drawRegion( image, corner.x, corner.y, cell.width * factor, cell.height * factor, 0, cell.x, cell.y, cell.width, cell.height, 0, 0 );
    }
  }
}
