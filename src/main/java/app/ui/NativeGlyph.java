/*
 * Wraps a platform typeface as a glyph source: one anti-aliased Paint, fixed at BASE_SIZE,
 * measures text, and createInstance makes fonts that are bound back to this glyph.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

import font.render.Color;
import font.render.FontManager;
import font.render.Glyph;

/**
 * A typeface of the platform, measured with a Paint at a base size. Its fonts draw onto canvas draw
 * contexts; flag 8192 lets a font manager with flag 1 put it behind an image glyph instead.
 */
public class NativeGlyph extends Glyph {

  /** The text size the glyph measures at. */
  static final float BASE_SIZE = 64.0F;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public NativeGlyph(FontManager owner, String family, int flags, Typeface typeface) {
    // Flag 8192 is always added to whatever flags the caller passes.
    super(owner, family, flags | 8192);
    setFamily(family);
    paint.setTypeface(typeface);
    paint.setTextSize(BASE_SIZE);
    setAdvance(BASE_SIZE);
    // Paint reports the ascent as a negative offset above the baseline, so it is negated here; for
    // example, -59 is stored as 59.
    setAscent(-paint.ascent());
  }

  /** A paint of this typeface; callers set its size and color. */
  final Paint newPaint() {
    // The paint is copied, so the size and color a caller sets never change the measuring paint.
    return new Paint(paint);
  }

  @Override
  public float measureChars(char[] chars, int offset, int length) {
    return paint.measureText(chars, offset, length);
  }

  @Override
  public Color createInstance(int style, float scale) {
    Color font = new NativeFont(style, scale);
    font.replaceGlyph(this);
    return font;
  }
}
