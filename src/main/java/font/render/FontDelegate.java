/*
 * Font that holds no glyph of its own and forwards glyph access, glyph replacement and
 * invalidation to a target font, whose style, size and spacing it copies in setTarget; getGlyph
 * needs a target to be set.
 */
package font.render;

public abstract class FontDelegate
extends Color
{
  protected Color target;

  public FontDelegate()
  {
    super( -1, 0.0F );
  }

  protected FontDelegate( FontDelegate source )
  {
    // A copy shares the source's target rather than copying it.
    super( source );
    target = source.target;
  }

  @Override
  public final Glyph getGlyph()
  {
    return target.getGlyph();
  }

  @Override
  public void invalidate()
  {
    super.invalidate();

    if( target != null )
    {
      target.invalidate();
    }
  }

  @Override
  protected boolean attachGlyph( Glyph glyph )
  {
    target.replaceGlyph( glyph );
    return true;
  }

  public void setTarget( Color font )
  {
    target = font;
    setStyle( font.getStyle() );



    setSize( font.getSize() );

    setSpacing( font.getSpacing() );
  }
}
