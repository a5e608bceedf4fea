package font.render;

import chars.CharSet;

/**
 * A bitmap glyph whose image it makes itself: its characters are laid out in cells and drawn into
 * one image by refreshImage. Channel 0 is the color the image is cleared with, channel 1 the color
 * the characters are drawn in. Flag 131072 marks an image that needs drawing.
 */
public abstract class PixelGlyph
extends BitmapGlyph
{
  private final int[] channels = new int[ 2 ];
  private int imageWidth;
  private int imageHeight;

  protected PixelGlyph( FontManager owner, String name, int flags )
  {
    super( owner, name, flags );
  }

  public final int getImageWidth()
  {
    return imageWidth;
  }

  public final int getImageHeight()
  {
    return imageHeight;
  }

  public int getChannelValue( int channel )
  {
    return channels[ channel ];
  }

  public void setChannelValue( int channel, int value )
  {
    channels[ channel ] = value;
    addFlags( 131072 );
  }

  /** Draws the image of the current cells; flag 131072 is cleared afterwards. */
  protected abstract void refreshImage();

  /** Lays the characters out in cells one line apart and draws them. */
  @Override
  protected boolean applyAttributes( CharSet chars )
  {
    int[] size = new int[ 2 ];
    // The old cells are dropped first, so that every cell, a new character's too, is measured
    // anew (a proxy measures with its target font while it has no cells).
    setCharMap( null, null );
    CharCell[] cells = layoutGlyphs( chars, getAdvance(), size, 0, 0, 0, 0, 1, 1 );
    setCharMap( chars, cells );
    imageWidth = size[ 0 ];
    imageHeight = size[ 1 ];
    addFlags( 131072 );
    refreshImage();
    return true;
  }

  /** Adds the characters the glyph does not have yet, then lays them all out again. */
  @Override
  protected boolean applyChars( char[] chars )
  {
    CharSet current = getCharMap();
    StringBuffer all = new StringBuffer();

    if( current != null )
    {
      for( int i = 0; i < current.size(); ++i )
      {
        all.append( current.charAt( i ) );
      }
    }

    int before = all.length();

    for( int i = 0; i < chars.length; ++i )
    {
      if( all.indexOf( String.valueOf( chars[ i ] ) ) == -1 )
      {
        all.append( chars[ i ] );
      }
    }

    if( all.length() == before && current != null )
    {
      return true;
    }

    return applyAttributes( new StringCharSet( all.toString() ) );
  }

  /** The characters of a string, in order. */
  private static final class StringCharSet
  extends CharSet
  {
    private final String chars;

    StringCharSet( String chars )
    {
      this.chars = chars;
    }

    @Override
    public int size()
    {
      return chars.length();
    }

    @Override
    public char charAt( int index )
    {
      return chars.charAt( index );
    }

    @Override
    public int indexOf( char c )
    {
      return chars.indexOf( c );
    }
  }
}
