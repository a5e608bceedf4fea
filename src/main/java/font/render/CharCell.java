/*
 * Holds a character cell's placement and metrics, all set once in the constructor.
 */
package font.render;

/**
 * Where a character sits in a glyph image: its cell's corner, size and the advance to the next
 * character, in pixels.
 */
public class CharCell
{
  /**
   * The corner is in whole pixels, while size and advance may be fractional.
   */
  public final int x;
  public final int y;
  public final float width;
  public final float height;
  public final float advance;

  public CharCell( int x, int y, float width, float height, float advance )
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.advance = advance;
  }
}
