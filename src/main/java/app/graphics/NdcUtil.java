/*
 * Converts view fractions to device coordinates: x values 0, 0.5 and 1 become -1, 0 and 1, while y
 * is flipped so that 0 (the top) becomes 1.
 */
package app.graphics;

/**
 * Maps view coordinates given as fractions of the view (0 at the left or top, 1 at the right or
 * bottom) to normalized device coordinates (-1 to 1, y up).
 */
public abstract class NdcUtil {

   public static float toNdcX(float x) {
      return x * 2.0F - 1.0F;
   }

   public static float toNdcY(float y) {
      return 1.0F - y * 2.0F;
   }
}
