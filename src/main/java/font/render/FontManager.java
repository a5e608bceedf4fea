/*
 * Keeps the registered glyphs in fontList and the created fonts by key in fontMap, and builds
 * fonts from them. A request names a family and flags. resolveFont picks the best glyph of that
 * family by advance and style score, or falls back to createFallbackFont, and getStyledFont may
 * wrap the result in an image glyph. Screen dimensions fill a five-entry size table that is read
 * by style index. Changes to size, language or family call refresh, which invalidates every stored
 * font and, on a family reload, swaps glyphs. prepareFonts feeds a character set to the collected
 * glyphs, flushes them, and then clears flag 2048 for the default family.
 */
package font.render;

import app.action.ActionUtil;
import chars.CharSet;
import app.attr.FontConfig;
import app.collection.EntityList;
import app.game.GameContext;
import app.log.Diagnostics;
import app.resource.ResourceLoader;
import app.resource.ResourceRef;
import app.resource.ResourceSlot;
import app.text2.Strings;
import app.ui.node.NodeContainer;
import app.util.DestroyUtil;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class FontManager
extends NodeContainer
implements FontConfig, ResourceLoader
{
  private float width;
  private float height;
  float scaleX;
  float scaleY;
  private Hashtable properties;
  /**
   * Scales the whole size table; see setDimensions.
   */
  private float sizeFactor = 0.65F;
  /**
   * Font sizes for style indices 0 to 4, filled by setDimensions.
   */
  private int[] sizeTable = new int[5];
  private EntityList fontList = new EntityList( 4 );
  private Hashtable fontMap = new Hashtable( 8 );

  private String language = "en";

  private String defaultFamily = "Arial";
  private int idCounter = 0;
  private final EntityList pendingFonts = new EntityList( 8, 16 );
  private final String[] fallbackNames;
  private final int maxImageSize;
  private float fontSize;

  public FontManager( GameContext ctx, int mark, String[] names )
  {
    super( ctx );
    fallbackNames = names;
    maxImageSize = readMaxImageSize( ctx );
    fontSize = 180.0F;
    addFlags( mark );
    // width and height start at 0, so this first call always fills the size table.
    setDimensions( 800.0F, 480.0F, 1.0F, 1.0F );
  }

  protected static int readMaxImageSize( GameContext ctx )
  {
    // Any configured value above 1024 becomes 2048, e.g. 1500 and 4096 both give 2048; values up
    // to 1024 pass unchanged.
    int size = ctx.getConfig().getProperties().getInt( "maxImageDimension", 1024 );

    if( size > 1024 )
    {
      size = 2048;
    }

    return size;
  }

  private Color createFont( Glyph glyph, int style, float scale )
  {
    return glyph.createInstance( style, scale );
  }

  private int styleScore( Glyph glyph, int primaryFlags, int secondaryFlags )
  {
    // Returns 2 when the glyph has any primary flag, else 1 for any secondary flag, else 0;
    // selectBestFont uses it only to break size ties.
    return glyph.hasAnyFlags( primaryFlags ) ? 2 : glyph.hasAnyFlags( secondaryFlags ) ? 1 : 0;
  }

  private static EntityList uniqueFonts( Hashtable fonts )
  {
    // Returns null for an empty map; otherwise each glyph appears once, even when several fonts
    // share it.
    int size = fonts.size();

    if( size == 0 )
    {
      return null;
    }
    else
    {
      EntityList glyphs = new EntityList( size );
      Enumeration elements = fonts.elements();

      while( elements.hasMoreElements() )
      {
        Glyph glyph = ( (Color)elements.nextElement() ).getGlyph();

        if( !glyphs.contains( glyph ) )
        {
          glyphs.add( glyph );
        }
      }

      return glyphs;
    }
  }

  private void setDimensions( float newWidth, float newHeight, float newScaleX, float newScaleY )
  {
    // The scale is stored on every call, but the table is rebuilt only when width or height
    // changes.
    scaleX = newScaleX;
    scaleY = newScaleY;

    if( width != newWidth || height != newHeight )
    {
      width = newWidth;
      height = newHeight;
      // Sizes run evenly from 8 to 64 times the factor, rounded to the nearest integer. At 800 by
      // 480 the factor is 2 × 0.65 = 1.3, which gives a range of 10.4 to 83.2 and the table 10,
      // 29, 47, 65, 83.
      float factor = ( newWidth / 800.0F + newHeight / 480.0F ) * sizeFactor;
      float maxSize = 64.0F * factor;
      float minSize = 8.0F * factor;
      int count = sizeTable.length;

      for( int index = 0; index < count; ++index )
      {
        int size = (int)( ( maxSize - minSize ) * (float)index / (float)( count - 1 ) + minSize + 0.5F );
        setSizeEntry( index, size );
      }
    }
  }

  private void clearPending()
  {
  }


  @Override
  protected void releaseResources()
  {
    super.releaseResources();
    // Glyphs shared by several fonts are gathered first so that each is destroyed once, before the
    // fonts in the map are destroyed.
    EntityList glyphs = uniqueFonts( fontMap );

    if( glyphs != null )
    {
      DestroyUtil.destroyAll( glyphs );
    }

    DestroyUtil.destroyAll( fontMap );
    fontMap = null;
  }


  @Override
  public void loadData( ResourceSlot slot, Object data, ResourceRef ref )
  {
    // Reports code 2 with FALSE for every request, without reading data or ref.
    slot.onResult( 2, Boolean.FALSE );
  }

  protected void putProperty( String key, Object value )
  {
    if( properties == null )
    {
      properties = new Hashtable();
    }

    properties.put( key, value );
  }

  public void addCustomFont( String name, String path )
  {
    // Always reports through Diagnostics; name and path are not used.
    Diagnostics.failWithMessage( "FontFactory", "addCustomNativeFont", "Method not supported on this platform!" );
  }

  /**
   * Appends to result each glyph not already in it that passes ActionUtil.matches on its flags
   * with flags and mask and, for a non-null family, has that name2. Registered glyphs come first,
   * then the glyphs of stored fonts, skipping null glyphs.
   */
  protected void collectFonts( EntityList result, int flags, int mask, String family )
  {
    int count = fontList.size();

    int index;

    Glyph glyph;
    for( index = 0; index < count; ++index )
    {
      glyph = (Glyph)fontList.get( index );

      if( !result.contains( glyph ) && ActionUtil.matches( glyph.getFlags(0), flags, mask ) && ( family == null || family.equals( glyph.getName2() ) ) )
      {
        result.add( glyph );
      }
    }

    Enumeration fonts = fontMap.elements();

    while( fonts.hasMoreElements() )
    {
      glyph = ( (Color)fonts.nextElement() ).getGlyph();

      if( glyph != null && !result.contains( glyph ) && ActionUtil.matches( glyph.getFlags(0), flags, mask ) && ( family == null || family.equals( glyph.getName2() ) ) )
      {
        result.add( glyph );
      }
    }
  }


  @Override
  public final String[] getNames( int type )
  {
    // Only type 12 has names: the fallback names given to the constructor.
    return handlesType( type ) ? getFallbackNames() : null;
  }

  public final Color createStyledFont( int glyphFlags, int style, float scale, String language, int fontFlags )
  {
    // The glyph comes from the default family under the given language; the resulting font is then
    // marked with setFlagged.
    Glyph glyph = getStyledFont( getDefaultFamily(), glyphFlags, style, scale, language );
    Color font = createFlaggedFont( glyph, style, scale, fontFlags );
    font.setFlagged( true );
    return font;
  }

  public final Color derive( Color font, int style )
  {
    // The copy takes its size from the size table at the style index, so style must be below 5 or
    // negative. Flag 2 on the original carries over through setFlagged.
    Color copy = (Color)font.createCopy();
    copy.setStyle( style );
    copy.setSize( getSizeFor( style ) );

    if( font.hasFlag( 2 ) )
    {
      copy.setFlagged( true );
    }

    return copy;
  }

  public final Color createSizedFont( Glyph glyph, int style )
  {
    return createScaledFont( glyph, style, 0.0F );
  }

  public final Color createScaledFont( Glyph glyph, int style, float scale )
  {
    return createFlaggedFont( glyph, style, scale, 0 );
  }


  public Color createFlaggedFont( Glyph glyph, int style, float scale, int flags )
  {
    Color font = createFont( glyph, style, scale );
    font.addFlags( flags );
    return font;
  }

  public final int nextId()
  {
    // Returns 0, 1, 2 and so on, in call order.
    return idCounter++;
  }

  /**
   * A candidate replaces the current best in four cases. These are: no best yet; the best exceeds
   * targetSize but the candidate does not; the candidate is strictly larger and fits targetSize,
   * or the best does not fit either; or the sizes are
   * equal and the candidate has a higher styleScore. Example: target 20 and advances 30, 10, 15
   * give 30, then 10, then 15. Returns null when count is 0.
   */
  protected Glyph selectBestFont( Glyph[] candidates, int count, int primaryFlags, int secondaryFlags, float targetSize )
  {
    Glyph best = null;
    float bestSize = Float.MAX_VALUE;

    for( int index = 0; index < count; ++index )
    {
      Glyph candidate = candidates[ index ];
      float size = candidate.advance;
      boolean accept = true;

      // In every other case a candidate of equal size wins only with a strictly higher styleScore,
      // so among full ties the earliest candidate stays.
      if( best != null && !( bestSize > targetSize && size <= targetSize ) && !( size > bestSize && ( size <= targetSize || bestSize > targetSize ) ) )
      {
        if( size == bestSize )
        {
          int bestScore = styleScore( best, primaryFlags, secondaryFlags );
          int score = styleScore( candidate, primaryFlags, secondaryFlags );

          if( score <= bestScore )
          {
            accept = false;
          }
        }
        else
        {
          accept = false;
        }
      }

      if( accept )
      {
        best = candidate;
        bestSize = size;
      }
    }

    return best;
  }

 
  
  @Override
  public void storeCached( ResourceSlot melee )
  {
    // Answers code 0 with no value.
    melee.onResult( 0, null );
  }


  public Glyph getDefaultFont( String name )
  {
    // Flags 0x3F0 hold every primary and secondary bit that resolveFont reads, and the size is the
    // table entry for style 2.
    return getFont( name, 0x3F0, 2, getSizeFor( 2 ) );
  }

  public Glyph getFont( String name, int flags, int style, float scale )
  {
    return getStyledFont( name, flags, style, scale, language );
  }

  public Glyph getStyledFont( String name, int flags, int style, float scale, String lang )
  {
    Glyph glyph = resolveFont( name, flags, scale, lang );

    // With manager flag 1 and glyph flag 8192, a font instance of the glyph is wrapped in a
    // ProxyImageGlyph, which is returned in its place.
    if( hasFlags( 1 ) && glyph.hasFlags( 8192 ) )
    {
      glyph = wrapFont( createFont( glyph, style, scale ) );
    }

    return glyph;
  }

  protected Glyph findFont( String name, int primaryFlags, int secondaryFlags, float size )
  {
    // Only registered glyphs whose name2 equals name are candidates, in fontList order; name must
    // be non-null, which resolveFont ensures.
    int count = fontList.size();
    Glyph[] candidates = new Glyph[ count ];
    int found = 0;

    for( int index = 0; index < count; ++index )
    {
      Glyph glyph = (Glyph)fontList.get( index );

      if( name.equals( glyph.getName2() ) )
      {
        candidates[ found ] = glyph;
        ++found;
      }
    }

    return selectBestFont( candidates, found, primaryFlags, secondaryFlags, size );
  }

  protected Glyph resolveFont( String name, int flags, float size, String lang )
  {
    // Bits 0x30 are primary and 0x3C0 are secondary; when both primary bits are set, only 32 is
    // kept. Example: 0x3F0 gives primary 32 and secondary 960.
    int primaryFlags = flags & 0x30;
    int secondaryFlags = flags & 960;

    if( primaryFlags == 48 )
    {
      primaryFlags = 32;
    }

    if( name == null )
    {
      // A null name takes the family for the language, which this class gives as defaultFamily for
      // any language.
      name = getFamilyFor( lang );
    }

    Glyph glyph = findFont( name, primaryFlags, secondaryFlags, size );
    // createFallbackFont is reached only when no registered glyph has that name.
    return glyph == null ? createFallbackFont( name, primaryFlags, secondaryFlags, size ) : glyph;
  }

  protected Object getProperty( String key )
  {
    return properties == null ? null : properties.get( key );
  }

  public final Color getFontById( Integer id )
  {
    return (Color)fontMap.get( id );
  }

  public final String getDefaultFamily()
  {
    return defaultFamily;
  }

  protected String getFamilyFor( String lang )
  {
    return defaultFamily;
  }

  public final int getMaxImageSize()
  {
    return maxImageSize;
  }

  @Override
  public String getName( int type )
  {
    String[] names = getNames( type );
    return names != null ? names[ 0 ] : null;
  }

  public final String getLanguage()
  {
    return language;
  }

  @Override
  public final void applyLanguage( String lang )
  {
    setLanguage( lang );
  }


  public final String[] getFallbackNames()
  {
    return fallbackNames;
  }

  public final int getSizeFor( int index )
  {
    if( index < 0 )
    {
      // A negative index selects entry 2; index 5 and above fall outside the table.
      index = 2;
    }

    return sizeTable[ index ];
  }

  /**
   * Every font in fontMap is invalidated once. Change bit 4 adds glyph swaps for fonts with flag
   * 2: the first pass rebuilds flag-1 fonts and records each old glyph's replacement, and the
   * second pass moves the other fonts onto those replacements. The first pass must therefore
   * finish before the second starts.
   */
  protected void refreshFonts( int changes )
  {
    Enumeration keys = fontMap.keys();
    Hashtable replaced = new Hashtable( fontMap.size() );
    EntityList refreshed = new EntityList( fontMap.size() );

    Object key;
    Color font;

    while( keys.hasMoreElements() )
    {
      key = keys.nextElement();
      font = (Color)fontMap.get( key );

      if( font.hasFlag( 1 ) )
      {
        if( ( changes & 4 ) != 0 && font.hasFlag( 2 ) )
        {
          Glyph oldGlyph = font.getGlyph();
          Color newFont = createStyledFont( oldGlyph.getFlags(0), font.getStyle(), font.getScale(), oldGlyph.getFamily(), font.getFlags() );
          Glyph newGlyph = newFont.getGlyph();

          // When the font cannot take the new glyph in place, the new font replaces it under the
          // same key.
          if( !font.replaceGlyph( newGlyph ) )
          {
            fontMap.put( key, newFont );
            font = newFont;
          }

          // Keyed by the old glyph, so the second pass can move the fonts that shared it.
          replaced.put( oldGlyph, newGlyph );
        }

        font.invalidate();
        refreshed.add( font );
      }
    }

    keys = fontMap.keys();

    while( keys.hasMoreElements() )
    {
      key = keys.nextElement();
      font = (Color)fontMap.get( key );

      // refreshed also skips a font object stored under more than one key, so it is invalidated
      // only once.
      if( !refreshed.contains( font ) && !font.hasFlag( 1 ) )
      {
        if( ( changes & 4 ) != 0 && font.hasFlag( 2 ) )
        {
          Glyph oldGlyph = font.getGlyph();
          Glyph newGlyph = (Glyph)replaced.get( oldGlyph );

          // A glyph that no flag-1 font replaced stays as it is.
          if( newGlyph == null )
          {
            newGlyph = oldGlyph;
          }

          if( newGlyph != oldGlyph && !font.replaceGlyph( newGlyph ) )
          {
            // When the font cannot switch glyph in place, a new font is built with the replacement
            // glyph at the table size for its style.
            font = createSizedFont( newGlyph, font.getStyle() );
            fontMap.put( key, font );
          }
        }

        font.invalidate();
        refreshed.add( font );
      }
    }
  }

  public void prepareFonts( CharSet chars )
  {
    // Order matters: glyphs first receive the character set, then flush to apply it, and then flag
    // 2048 is removed from those whose name2 is the default family.
    drawFonts( chars );
    updateFonts();
    updateFamily( defaultFamily );
  }


  @Override
  public void applyNames( String[] names )
  {
  }


  public final void prepareDefaultFonts()
  {
    prepareFonts( Strings.latin1Letters );
  }

  @Override
  protected int getMode()
  {
    return 3;
  }

  /**
   * Called by resolveFont when no registered glyph has the name; it receives the already
   * normalized flags.
   */
  protected abstract Glyph createFallbackFont( String name, int primaryFlags, int secondaryFlags, float size );


  /**
   * The image glyph starts with the default characters, which it lays out on the next flush.
   */
  public ProxyImageGlyph wrapFont( Color font )
  {
    ProxyImageGlyph glyph = new ProxyImageGlyph( this, getContext().getResources().getImageLoader(), font );
    glyph.resetAttributes();
    return glyph;
  }


  @Override
  public boolean handlesType( int type )
  {
    return type == 12;
  }

  public void refresh()
  {
    // The change mask is read from state slot 2, which is then set to -1.
    refreshFonts( getState( 2 ) );
    setState( 2, -1 );
  }

  public void resize( float newWidth, float newHeight, float newScaleX, float newScaleY, float newFontSize )
  {
    fontSize = newFontSize;
    // The size table is updated before fonts are refreshed.
    setDimensions( newWidth, newHeight, newScaleX, newScaleY );
    setDirty( 2, 1 );
    refresh();
  }

  public void drawFonts( CharSet chars )
  {
    clearPending();
    // pendingFonts is shared by drawFonts, updateFonts and updateFamily, so each one clears it
    // before collecting.
    pendingFonts.clear();
    collectFonts( pendingFonts, 2048, 1, null );
    int count = pendingFonts.size();

    for( int index = 0; index < count; ++index )
    {
      ( (Glyph)pendingFonts.get( index ) ).setAttributes( chars );
    }
  }

  public void updateFonts()
  {
    clearPending();
    pendingFonts.clear();
    collectFonts( pendingFonts, 2048, 1, null );
    int count = pendingFonts.size();

    for( int index = 0; index < count; ++index )
    {
      ( (Glyph)pendingFonts.get( index ) ).flush();
    }
  }

  public void updateFamily( String family )
  {
    pendingFonts.clear();
    collectFonts( pendingFonts, 2048, 1, family );
    int count = pendingFonts.size();

    for( int index = 0; index < count; ++index )
    {
      ( (Glyph)pendingFonts.get( index ) ).removeFlags( 2048 );
    }
  }

  public void putFont( Object key, Color font )
  {
    // A font that is not ready is invalidated before it is stored.
    if( font != null && !font.isReady() )
    {
      font.invalidate();
    }

    fontMap.put( key, font );
  }

  public void setDefaultFamily( String family )
  {
    setFamily( family, false );
  }

  public void setFamily( String family, boolean reload )
  {
    defaultFamily = family;

    if( reload )
    {
      // With reload, slot 2 is marked with 4, the change bit that refreshFonts tests before
      // swapping glyphs.
      setDirty( 2, 4 );
    }

    refresh();
  }

  public void setLanguage( String lang )
  {
    language = lang;
    setDirty( 2, 2 );
    refresh();
  }

  public void setSizeEntry( int index, int size )
  {
    // index must be 0 to 4.
    sizeTable[ index ] = size;
  }


  @Override
  protected Object createInstance( int kind, int index, Object arg )
  {
    // No kind creates anything here.
    return null;
  }
}
