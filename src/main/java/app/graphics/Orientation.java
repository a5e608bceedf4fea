/*
 * Tells whether a layout axis code is horizontal; only 0 is.
 */
package app.graphics;

/**
 * Layout axes: 0 is X (horizontal), 1 is Y, 2 is Z.
 */
public abstract class Orientation {

   public static boolean isHorizontal(int axis) {
      return axis == 0;
   }
}
