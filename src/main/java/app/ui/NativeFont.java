/*
 * Draws single characters with a platform typeface onto the canvas of a CanvasRenderer. Each call
 * reads the NativeGlyph, sizes a new Paint by the character factor, colours it from the context,
 * places the character's corner and draws at the baseline. Any other context, or a renderer with
 * no canvas, draws nothing.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.graphics.DrawContext;
import app.vecmath.Vector3;
import font.render.Color;

/**
 * A font of a platform typeface (see NativeGlyph). It draws with the canvas of a CanvasRenderer, in
 * the context's color; other contexts get nothing from it.
 */
public class NativeFont extends Color {

  /**
   * This one vector is shared by every NativeFont, and placeChar overwrites it on each draw.
   */
  private static final Vector3 corner = new Vector3();
  /**
   * A buffer for the one character passed to drawText, so no new array is needed per character.
   */
  private final char[] one = new char[1];

  public NativeFont(int style, float scale) {
    super(style, scale);
  }

  protected NativeFont(NativeFont source) {
    super(source);
  }

  @Override
  public Object createCopy() {
    return new NativeFont(this);
  }

  @Override
  public void drawTo(DrawContext context, char c, float x, float y, int anchor) {
    if (!(context instanceof CanvasRenderer)) {
      return;
    }
    Canvas canvas = ((CanvasRenderer) context).getCanvas();
    if (canvas == null) {
      return;
    }
    NativeGlyph glyph = (NativeGlyph) getGlyph();
    Paint paint = glyph.newPaint();
    float factor = getCharFactor();
    // The size scales with the character factor; for example, a factor of 2 draws at twice
    // BASE_SIZE.
    paint.setTextSize(NativeGlyph.BASE_SIZE * factor);
    paint.setColor(context.getColor());
    placeChar(c, x, y, anchor, corner);
    one[0] = c;
    // The baseline lies the ascent below the top of the line.
    canvas.drawText(one, 0, 1, corner.x, corner.y + glyph.getAscent() * factor, paint);
  }
}
