/*
 * Android font manager. addCustomFont loads a typeface from an asset and stores it by family name.
 * When the base manager needs a font it does not list, createFallbackFont turns the style flags
 * into a platform style and wraps the typeface in a NativeGlyph. A font file added under a family
 * takes precedence over the platform's typeface of the same name. Fonts used before their file is
 * added are built without it.
 */
package app.ui;

import android.graphics.Typeface;

import app.asset.AssetUtils;
import app.game.GameContext;
import app.prefs.PreferenceKeys;
import font.render.FontManager;
import font.render.Glyph;
import java.util.Hashtable;

/**
 * The font manager of the Android platform: fonts it does not list come from the platform's
 * typefaces by family name, or from the font files added with addCustomFont. Of the style flags,
 * 16 and 128 ask for bold and 256 for italic.
 */
public class NativeFontManager extends FontManager {

  private final GameContext context;
  /** The typefaces of the added font files by family name. */
  private final Hashtable customFonts = new Hashtable();

  public NativeFontManager(GameContext context, int mark, String[] fallbackNames) {
    super(context, mark, fallbackNames);
    this.context = context;
  }

  /**
   * Makes the font file name (an asset key without extension; the extension is the first of the
   * manager's names) the typeface of family.
   */
  @Override
  public void addCustomFont(String name, String family) {
    // For example, name "title" with "ttf" as the first fallback name gives the asset path for the
    // key built from the two.
    String path = AssetUtils.toAssetPath(PreferenceKeys.build(name, getFallbackNames()[0]));
    // Adding a second file under the same family replaces the first. A null family or typeface
    // makes the Hashtable throw NullPointerException.
    customFonts.put(family, Typeface.createFromAsset(context.getAndroidContext().getAssets(), path));
  }

  @Override
  protected Glyph createFallbackFont(String name, int primaryFlags, int secondaryFlags, float size) {
    // Flags from both sets count. For example, 16 | 256 gives BOLD_ITALIC, 128 alone gives BOLD,
    // and no flag gives NORMAL.
    int flags = primaryFlags | secondaryFlags;
    boolean bold = (flags & (16 | 128)) != 0;
    boolean italic = (flags & 256) != 0;
    int style = bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL);
    Typeface custom = (Typeface) customFonts.get(name);
    // With no added file for the name, the platform typeface of that family is used.
    Typeface typeface = custom != null ? Typeface.create(custom, style) : Typeface.create(name, style);
    return new NativeGlyph(this, name, flags, typeface);
  }
}
