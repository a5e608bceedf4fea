/*
 * Base glyph node that holds metrics, names and the characters it must prepare. Text arrives
 * through appendText or accept and is merged into pendingText by Strings.uniqueChars.
 * setAttributes instead stores a whole character set and drops any pending text. flush applies
 * pending text through applyChars when there is some, otherwise it applies the stored set through
 * applyAttributes; here both hooks only return true. Subclasses supply widths through
 * measureChars.
 */
package font.render;

import chars.CharSet;
import text.DefaultFont;
import app.text2.Sink;
import app.text2.Strings;
import app.ui.node.Node;

public abstract class Glyph
extends Node
implements Sink
{
  protected float advance;
  protected float scale = 1.0F;
  protected float ascent;
  private String name2;
  protected String family;
  private String pendingText;
  private CharSet attributes;
  protected char[] charBuffer = new char[ 1 ];

  protected Glyph( FontManager owner, String name, int flags )
  {
    super( owner, 103 );
    setName2( name );
    addFlags( flags );
  }

  public void accept( DefaultFont visitor )
  {
    visitor.visit( this );
  }

  public void appendText( char[] chars, int offset, int length )
  {
    pendingText = Strings.uniqueChars( pendingText, new String( chars, offset, length ) );
  }

  public float getCharWidth( char c )
  {
    // Measures one character by passing a reused one-element buffer to measureChars.
    char[] buffer = charBuffer;
    buffer[ 0 ] = c;
    return measureChars( buffer, 0, 1 );
  }

  public abstract float measureChars( char[] chars, int offset, int length );

  public final float getAscent()
  {
    return ascent;
  }

  public final String getName2()
  {
    return name2;
  }

  public final FontManager getOwner()
  {
    return (FontManager)getParent();
  }

  public final float getAdvance()
  {
    return advance;
  }

  public final String getFamily()
  {
    return family;
  }

  public final float getScale()
  {
    return scale;
  }

  public abstract Color createInstance( int style, float scale );

  protected void setAscent( float value )
  {
    ascent = value;
  }

  protected boolean applyAttributes( CharSet chars )
  {
    return true;
  }

  protected boolean applyChars( char[] chars )
  {
    return true;
  }

  public void copyFrom( Glyph other )
  {
    // Only a BitmapGlyph source that has a char map is copied, and that map becomes this glyph's
    // character set.
    if( other instanceof BitmapGlyph )
    {
      CharSet charMap = ( (BitmapGlyph)other ).getCharMap();

      if( charMap != null )
      {
        setAttributes( charMap );
      }
    }
  }

  public void setAttributes( CharSet chars )
  {
    pendingText = null;
    attributes = chars;
  }

  public void resetAttributes()
  {
    setAttributes( Strings.printableAscii );
  }

  public void flush()
  {
    String text = pendingText;

    // Pending text takes priority; the stored set is applied only on a flush with no pending text,
    // and it stays stored for later flushes.
    if( text != null )
    {
      applyChars( text.toCharArray() );
      pendingText = null;
    }
    else
    {
      CharSet chars = attributes;

      if( chars != null )
      {
        applyAttributes( chars );
      }
    }
  }

  protected void setName2( String name )
  {
    name2 = name;
  }

  protected void setAdvance( float value )
  {
    advance = value;
  }

  public void setFamily( String value )
  {
    family = value;

    // Flag 1024 tracks whether a family is set.
    if( value != null )
    {
      addFlags( 1024 );
    }
    else
    {
      removeFlags( 1024 );
    }
  }

  @Override
  public void accept( String text )
  {
    pendingText = Strings.uniqueChars( pendingText, text );
  }
}
