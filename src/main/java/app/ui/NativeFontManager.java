package app.ui;

import android.graphics.Typeface;

import app.game.GameContext;
import font.render.FontManager;
import font.render.Glyph;

/**
 * The font manager of the Android platform: fonts it does not list come from the platform's
 * typefaces by family name. Of the style flags, 16 and 128 ask for bold and 256 for italic.
 */
public class NativeFontManager extends FontManager {

  public NativeFontManager(GameContext context, int mark, String[] fallbackNames) {
    super(context, mark, fallbackNames);
  }

  @Override
  protected Glyph createFallbackFont(String name, int primaryFlags, int secondaryFlags, float size) {
    int flags = primaryFlags | secondaryFlags;
    boolean bold = (flags & (16 | 128)) != 0;
    boolean italic = (flags & 256) != 0;
    int style = bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL);
    return new NativeGlyph(this, name, flags, Typeface.create(name, style));
  }
}
