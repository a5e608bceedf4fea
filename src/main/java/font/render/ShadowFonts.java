/*
 * Static helpers for ProxyImageGlyph: adding a drop shadow by retargeting a proxy at a Material,
 * and copying glyph properties.
 */
package font.render;

public abstract class ShadowFonts
{
  public static Color applyShadow( Color font, float offsetX, float offsetY, int color )
  {
    // font's glyph must be a ProxyImageGlyph; a target that is already a Material is left alone,
    // so repeated calls do not nest shadows.
    ProxyImageGlyph proxy = (ProxyImageGlyph)font.getGlyph();
    Color target = proxy.getTarget();

    if( !( target instanceof Material ) )
    {
      Color shadow = createShadow( target, offsetX, offsetY, color );
      proxy.setChannelValue( 0, 65793 );
      proxy.setTarget( shadow );
    }

    return font;
  }

  protected static void copyProperties( Glyph glyph, Glyph source )
  {
    // Bits in 18416 are replaced by the source's, and all other flags are kept; flush then applies
    // the copied char map.
    glyph.removeFlags( 18416 );

    int mask = 18416;
    glyph.addFlags( mask & source.getFlags(0) );
    glyph.setFamily( source.family );
    glyph.setName2( source.getName2() );
    glyph.copyFrom( source );
    glyph.flush();
  }

  public static Color createShadow( Color font, float offsetX, float offsetY, int color )
  {
    Material shadow = new Material( new int[]{ color, -1 } );
    shadow.setParam( 0, -offsetX );
    shadow.setParam( 1, -offsetY );
    shadow.setTarget( font );
    return shadow;
  }
}
