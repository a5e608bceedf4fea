/*
 * Holds font state around a Glyph: the style, the pixel size worked out in invalidate, spacing,
 * flags and colour channels. attachGlyph sets the glyph and calls invalidate, which must run
 * before the sizes are used. Layout then runs computeGlyphIndices to break text into lines,
 * computePositions to place each glyph and shift lines for alignment, and drawGlyphs to hand each
 * non-space character to a subclass's drawTo. Character widths come from the glyph, scaled by
 * getCharFactor.
 */
package font.render;

import app.geometry.BoundingBox;
import app.graphics.AlignmentUtil;
import app.graphics.DrawContext;
import app.vecmath.Vector3;

/**
 * A font: a glyph (typeface) at a size. The style is the index of the size in the font manager's
 * table; a scale of 0 takes the size from there, any other scale is the size in pixels. Flags: 1
 * the manager refreshes the font, 2 it was made from the family and is rebuilt when that changes.
 * Channels are extra colors a font may draw with (a shadow's color, for one).
 * <p>
 * Text layout: glyph indices hold two ints per character shown, its index in the text and its
 * line; positions hold the x and y of each, relative to the text's top-left corner.
 */
public abstract class Color
{
  private Glyph glyph;
  private int style;
  private int size;
  private float spacing;
  /**
   * Fixed at construction; a value above 0 overrides the style in invalidate.
   */
  private final float scale;
  private int flags;
  private boolean ready;
  private final int[] channels;

  public Color( int style, float scale )
  {
    this( style, scale, new int[ 0 ] );
  }

  protected Color( int style, float scale, int[] channels )
  {
    this.style = style;
    this.scale = scale;
    this.channels = channels;
  }

  protected Color( Color source )
  {
    glyph = source.glyph;
    style = source.style;
    size = source.size;
    spacing = source.spacing;
    scale = source.scale;
    flags = source.flags;
    ready = source.ready;
    // The channels are cloned so that setChannelValue on a copy leaves the source unchanged.
    channels = (int[])source.channels.clone();
  }

  public abstract Object createCopy();

  /** Draws c with its anchor (an app.graphics.AlignmentUtil code) at (x, y). */
  public abstract void drawTo( DrawContext context, char c, float x, float y, int anchor );

  public Glyph getGlyph()
  {
    return glyph;
  }

  /** Makes glyph this font's typeface; false when the font cannot take it. */
  public final boolean replaceGlyph( Glyph glyph )
  {
    return attachGlyph( glyph );
  }

  protected boolean attachGlyph( Glyph glyph )
  {
    this.glyph = glyph;
    invalidate();
    return true;
  }

  /** Brings the size up to date with the style and the manager's size table. */
  public void invalidate()
  {
    Glyph g = getGlyph();

    // A scale of 11.6 rounds to size 12. With no positive scale and no glyph owner, the previous
    // size stays.
    if( scale > 0.0F )
    {
      size = (int)( scale + 0.5F );
    }
    else if( g != null && g.getOwner() != null )
    {
      size = g.getOwner().getSizeFor( style );
    }

    // ready records only whether a glyph is set, not whether a size was found.
    ready = g != null;
  }

  public final boolean isReady()
  {
    return ready;
  }

  public final int getStyle()
  {
    return style;
  }

  public void setStyle( int style )
  {
    this.style = style;
  }

  /** The size in pixels: the height of a line. */
  public final int getSize()
  {
    return size;
  }

  public void setSize( int size )
  {
    this.size = size;
  }

  public final float getSpacing()
  {
    return spacing;
  }

  public void setSpacing( float spacing )
  {
    this.spacing = spacing;
  }

  public final float getScale()
  {
    return scale;
  }

  /** How much larger this font draws than its glyph measures. */
  public final float getCharFactor()
  {
    Glyph g = getGlyph();
    // Size over the glyph's own advance: size 24 on a glyph with advance 12 gives 2. No glyph, or
    // an advance of 0 or less, gives 1.
    return g == null || g.getAdvance() <= 0.0F ? 1.0F : size / g.getAdvance();
  }

  /** The distance from one line to the next. */
  public final float getAdvance()
  {
    return size + spacing;
  }

  public final float getCharWidth( char c )
  {
    Glyph g = getGlyph();
    // With no glyph every character is 0 wide, so layout puts every glyph of a line at x 0.
    return g == null ? 0.0F : g.getCharWidth( c ) * getCharFactor();
  }

  /** A metric by index: 0 the size, 1 the line advance, 2 the spacing. */
  public final float getComponent( int index )
  {
    switch( index )
    {
      case 0:
        return size;
      case 1:
        return getAdvance();
      // Any index other than 0 and 1 returns the spacing.
      default:
        return spacing;
    }
  }

  public final int getFlags()
  {
    return flags;
  }

  public final void addFlags( int flags )
  {
    this.flags |= flags;
  }

  public final boolean hasFlag( int flag )
  {
    // Every bit of flag must be set, so with flags 1, hasFlag(3) is false.
    return ( flags & flag ) == flag;
  }

  private void setFlag( int flag, boolean on )
  {
    flags = on ? flags | flag : flags & ~flag;
  }

  public final void setCached( boolean cached )
  {
    setFlag( 1, cached );
  }

  public final void setFlagged( boolean flagged )
  {
    setFlag( 2, flagged );
  }

  /**
   * Whether the font shades its glyphs with its own colour channels, so that a glyph mesh needs a
   * colour per vertex.
   */
  public final boolean isSmooth()
  {
    return channels.length > 0;
  }

  public int getChannelCount()
  {
    return channels.length;
  }

  public int getChannelValue( int channel )
  {
    return channels[ channel ];
  }

  public void setChannelValue( int channel, int value )
  {
    // A channel past the end is ignored here, although getChannelValue throws for it.
    if( channel < channels.length )
    {
      channels[ channel ] = value;
    }
  }

  /**
   * Breaks the text into lines at newlines and, when bounds has a width, before a word that would
   * pass it. Reuse is filled when it is large enough; otherwise, or with append set, a new array
   * is made.
   */
  public int[] computeGlyphIndices( char[] chars, int length, int[] reuse, BoundingBox bounds, boolean append )
  {
    // A missing box, or one with no width, means no wrapping.
    float limit = bounds != null && bounds.extentX() > 0.0F ? bounds.extentX() : Float.MAX_VALUE;
    // Two ints per character is the most needed, since newlines, and spaces at a wrap, take no
    // slot.
    int[] out = new int[ length * 2 ];
    int count = 0;
    int line = 0;
    float x = 0.0F;
    // wordStart, wordSlot and wordX mark where the current word began in the text, in the output
    // and in x; -1 means between words.
    int wordStart = -1;
    int wordSlot = 0;
    float wordX = 0.0F;

    for( int i = 0; i < length; ++i )
    {
      char c = chars[ i ];

      if( c == '\n' )
      {
        ++line;
        x = 0.0F;
        wordStart = -1;
        continue;
      }

      if( c == ' ' )
      {
        wordStart = -1;
      }
      else if( wordStart == -1 )
      {
        wordStart = i;
        wordSlot = count;
        wordX = x;
      }

      float w = getCharWidth( c );

      // A character that would pass the limit starts a new line unless it is the first on its
      // line, so a character wider than the limit still gets a line to itself.
      if( x + w > limit && x > 0.0F )
      {
        ++line;

        // Limit 50, word begun at x 40 with one 6-wide character placed: the next 6-wide character
        // reaches 52, so the placed character moves to the new line, x becomes 6 and the new
        // character goes at 6.
        if( wordStart != -1 && wordX > 0.0F )
        {
          // The word moves whole to the new line.
          for( int k = wordSlot; k < count; ++k )
          {
            out[ k * 2 + 1 ] = line;
          }

          x -= wordX;
          wordX = 0.0F;
        }
        else
        {
          // A word that began at the line start cannot move, and a space has no word, so the break
          // falls just before this character.
          x = 0.0F;
        }

        // A space at a wrap is dropped rather than carried to the new line.
        if( c == ' ' )
        {
          continue;
        }
      }

      out[ count * 2 ] = i;
      out[ count * 2 + 1 ] = line;
      ++count;
      x += w;
    }

    int needed = count * 2;

    // reuse is filled only when append is off and reuse is exactly the needed length; otherwise a
    // new array is returned.
    if( !append && reuse != null && reuse.length == needed )
    {
      System.arraycopy( out, 0, reuse, 0, needed );
      return reuse;
    }

    int[] result = new int[ needed ];
    System.arraycopy( out, 0, result, 0, needed );
    return result;
  }

  /**
   * Places the glyphs and writes the text's box, from (0, 0), to output. Lines are left aligned;
   * with flags 1 they are centered, with 2 right aligned, within the extent's x when it is set,
   * or else within the widest line.
   */
  public float[] computePositions( char[] chars, int[] glyphIndices, float[] positions, Vector3 extent, int flags, BoundingBox output )
  {
    int count = glyphIndices.length / 2;
    // As with glyph indices, the given positions array is reused only when its length matches
    // exactly.
    float[] out = positions != null && positions.length == count * 2 ? positions : new float[ count * 2 ];
    float lineHeight = getAdvance();
    float widest = 0.0F;
    int lines = 0;
    float x = 0.0F;
    int line = -1;

    for( int g = 0; g < count; ++g )
    {
      int l = glyphIndices[ g * 2 + 1 ];

      // Glyphs come grouped by line in order, so x restarts whenever the line number changes.
      if( l != line )
      {
        line = l;
        x = 0.0F;
      }

      out[ g * 2 ] = x;
      out[ g * 2 + 1 ] = l * lineHeight;
      x += getCharWidth( chars[ glyphIndices[ g * 2 ] ] );
      widest = Math.max( widest, x );
      // lines ends as the last glyph's line plus one, so a trailing newline adds no line and empty
      // text gives 0.
      lines = l + 1;
    }

    float width = extent != null && extent.x > 0.0F ? extent.x : widest;

    if( ( flags & 3 ) != 0 )
    {
      // Each line is shifted by its own free space.
      int first = 0;

      while( first < count )
      {
        int l = glyphIndices[ first * 2 + 1 ];
        int last = first;

        while( last + 1 < count && glyphIndices[ ( last + 1 ) * 2 + 1 ] == l )
        {
          ++last;
        }

        // A line's width is its last glyph's x plus that glyph's width, so a trailing space
        // counts.
        float lineWidth = out[ last * 2 ] + getCharWidth( chars[ glyphIndices[ last * 2 ] ] );
        // Width 100 and a line of 60 give a shift of 20 when centered and 40 when right aligned;
        // with flags 3, centering wins.
        float shift = ( flags & 1 ) != 0 ? ( width - lineWidth ) / 2.0F : width - lineWidth;

        for( int g = first; g <= last; ++g )
        {
          out[ g * 2 ] += shift;
        }

        first = last + 1;
      }
    }

    if( output != null )
    {
      output.setEmpty();
      // The box spans the width chosen above and one advance per line, spacing included.
      output.includeBounds( 0.0F, 0.0F, 0.0F, width, lines * lineHeight, 0.0F );
    }

    return out;
  }

  /** Draws the placed glyphs with the text's top-left corner at (originX, originY). */
  public void drawGlyphs( DrawContext context, char[] chars, int[] glyphIndices, float[] positions, BoundingBox bounds, int alpha, float originX, float originY, float extentX, float extentY )
  {
    int count = glyphIndices.length / 2;

    for( int g = 0; g < count; ++g )
    {
      char c = chars[ glyphIndices[ g * 2 ] ];

      // Spaces keep their position but nothing is drawn for them.
      if( c != ' ' )
      {
        // Anchor 9 is LEFT (1) plus TOP (8) in the codes RenderContext reads, matching positions
        // that are top-left corners.
        drawTo( context, c, originX + positions[ g * 2 ], originY + positions[ g * 2 + 1 ], 9 );
      }
    }
  }

  /** The top-left corner of a character drawn with its anchor at (x, y), into out (x, y). */
  protected final void placeChar( char c, float x, float y, int anchor, Vector3 out )
  {
    // The anchor vector's x scales the character's width and its y scales the font size, and both
    // offsets are taken from (x, y).
    Vector3 a = AlignmentUtil.toVector( anchor );
    out.x = x - a.x * getCharWidth( c );
    out.y = y - a.y * size;
  }
}
