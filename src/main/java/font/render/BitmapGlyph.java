/*
 * Glyph whose characters live as cells in one image. The char map gives each character's index,
 * and the glyphs array holds that character's cell at the same index, so setCharMap sets both
 * together. A character's width comes from fixedWidth when that is positive, otherwise from its
 * cell. layoutGlyphs packs cells for a character set into rows, doubling an unspecified width up
 * to the owner's maximum image size, and reports the resulting image size. createInstance builds a
 * font object bound to this glyph.
 */
package font.render;

import chars.CharSet;
import app.math.MathUtil;
import gui.element.Texture;

public class BitmapGlyph
extends Glyph
{
  Texture backingFont;
  private CharSet charMap;
  private int fixedWidth;
  private CharCell[] glyphs;

  public BitmapGlyph( FontManager owner, String name, int flags )
  {
    super( owner, name, flags );
    // Flag 32768 makes createInstance build a VectorGlyph; once the flag is cleared, it builds a
    // RasterGlyph.
    addFlags( 32768 );
  }

  @Override
  public float getCharWidth( char c )
  {
    // A positive fixedWidth overrides the per-character cells; a character with no cell measures
    // 0.
    if( fixedWidth > 0 )
    {
      return (float)fixedWidth;
    }
    else
    {
      CharCell cell = findGlyph( c );

      if( cell != null )
      {
        return cell.width;
      }
      else
      {
        return 0.0F;
      }
    }
  }

  @Override
  public float measureChars( char[] chars, int offset, int length )
  {
    if( fixedWidth > 0 )
    {
      return (float)( fixedWidth * length );
    }
    else
    {
      // end is the last index included; with length 0 it falls before offset and the loop adds
      // nothing.
      int end = length + offset - 1;
      float width = 0.0F;

      while( offset <= end )
      {
        CharCell cell = findGlyph( chars[ offset ] );

        if( cell != null )
        {
          // Every character but the last adds its advance, and the last adds its visible width,
          // e.g. two cells with advance 8 and width 6 give 8 + 6 = 14; characters without a cell
          // add nothing.
          width += offset < end ? cell.advance : cell.width;
        }

        ++offset;
      }

      return width;
    }
  }


  @Override
  public Color createInstance( int style, float scale )
  {
    Color font;

    if( hasFlags( 32768 ) )
    {
      font = new VectorGlyph( style, scale );
    }
    else
    {
      font = new RasterGlyph( style, scale );
    }

    // replaceGlyph binds the new font to this glyph.
    font.replaceGlyph( this );
    return font;
  }

  protected CharCell[] layoutGlyphs( CharSet chars, float lineHeight, int[] outSize, int x, int y, int width, int height, int spacingX, int spacingY )
  {
    int maxWidth;

    // A width of 0 means the width is chosen here: it starts at 1 and doubles until it reaches the
    // owner's maximum image size.
    if( width == 0 )
    {
      maxWidth = getOwner().getMaxImageSize();
      width = 1;
    }
    else
    {
      maxWidth = width;
    }

    boolean monospace = hasFlags( 16 );
    int count = chars.size();
    // With flag 16, every cell takes the width of a space, rounded up; otherwise each character
    // uses its own rounded-up width.
    int cellWidth = monospace ? (int)Math.ceil( (double)getCharWidth( ' ' ) ) : 0;
    int cellHeight = (int)Math.ceil( (double)lineHeight );
    CharCell[] cells = new CharCell[ count ];

    for( int index = 0; index < count; ++index )
    {
      if( !monospace )
      {
        cellWidth = (int)Math.ceil( (double)getCharWidth( chars.charAt( index ) ) );
      }

      // grow the width up to the maximum, then wrap to a new row
      while( x + cellWidth > width )
      {
        // Once the width is at its maximum, the cell moves to the start of the next row, one line
        // height plus spacingY lower, and the loop rechecks with x at 0.
        if( width == maxWidth )
        {
          y += cellHeight + spacingY;
          x = 0;
          continue;
        }

        // Example: starting from width 1 with 10-wide cells, the first cell doubles the width to
        // 2, 4, 8 and 16 and then lands at x 0.
        width <<= 1;
      }

      // The cell index equals the character's index in chars, which findGlyph relies on once the
      // same set is passed to setCharMap.
      cells[ index ] = new CharCell( x, y, (float)cellWidth, (float)cellHeight, (float)cellWidth );
      x += cellWidth + spacingX;
    }

    // A height of 0 is replaced by MathUtil.nextPowerOfTwo of the bottom of the last row.
    int finalHeight = height == 0 ? MathUtil.nextPowerOfTwo( (int)Math.ceil( (float)( y + cellHeight ) ) ) : height;

    // outSize, when given, needs at least two slots and receives the final width and height.
    if( outSize != null )
    {
      outSize[ 0 ] = width;
      outSize[ 1 ] = finalHeight;
    }

    return cells;
  }

  /**
   * Может возвращать null, если нет готового CharCell для данного символа
   */
  public CharCell findGlyph( char c )
  {
    // Needs setCharMap to have run first; an index of -1 from the char map means the character has
    // no cell.
    int index = getGlyphIndex( c );
    return index == -1 ? null : glyphs[ index ];
  }


  protected final CharCell[] getGlyphs()
  {
    return glyphs;
  }

  protected final int getGlyphIndex( char c )
  {
    return charMap.indexOf( c );
  }

  protected final CharSet getCharMap()
  {
    return charMap;
  }

  public Texture getFontImage()
  {
    return backingFont;
  }

  /**
   * Returns the same texture as getFontImage, for use by subclasses.
   */
  protected final Texture getSourceFont()
  {
    return backingFont;
  }

  protected void setGlyphs( CharCell[] cells )
  {
    glyphs = cells;
  }

  /**
   * chars and cells must line up index for index, as layoutGlyphs produces them.
   */
  protected void setCharMap( CharSet chars, CharCell[] cells )
  {
    charMap = chars;
    setGlyphs( cells );
  }

  /**
   * The glyph keeps an attachment on its backing image, so the image outlives the text nodes that
   * draw from it.
   */
  protected void setBackingFont( Texture texture )
  {
    backingFont = (Texture) ui.ref.RefUtil.replaceAttached( backingFont, texture );
  }
}
