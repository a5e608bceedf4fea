/*
 * Holds static helpers for the drawing backends: one combines style bits, and one turns a
 * rectangle by a sprite transform code into its axis-aligned bounding box.
 */
package app.graphics;

import app.geometry.Rectangle;

/**
 * Small helpers of the drawing backends.
 */
public abstract class GraphicsUtil {

   /** The element's own style flags joined with the flags asked for. */
   public static int mergeFlags(int ownFlags, int style) {
      // This is a plain bitwise OR, so a bit set in either argument stays set.
      return ownFlags | style;
   }

   /**
    * Writes to dest the rectangle src turned about (originX, originY) by the transform code
    * (see Transforms), as an axis-aligned box.
    */
   public static void rotateRect(Rectangle src, Rectangle dest, float originX, float originY, int code) {
      double angle = Transforms.rotationAngle(code);
      // Rounding makes quarter turns exact: sin and cos always come out as -1, 0 or 1, with no
      // small float residue.
      float cos = (float) Math.round(Math.cos(angle));
      float sin = (float) Math.round(Math.sin(angle));
      float ax = src.minX - originX, ay = src.minY - originY;
      float bx = src.maxX - originX, by = src.maxY - originY;
      // Turning two opposite corners is enough, since a quarter turn keeps them opposite; code 5
      // maps (4, 2) about origin (0, 0) to (-2, 4).
      float x0 = ax * cos - ay * sin, y0 = ax * sin + ay * cos;
      float x1 = bx * cos - by * sin, y1 = bx * sin + by * cos;
      // The mirror flips x about the origin after the turn.
      if (Transforms.isMirrored(code)) {
         x0 = -x0;
         x1 = -x1;
      }
      // min and max put the turned corners back in order so dest is a valid box; src (0, 0)-(4, 2)
      // with code 5 gives (-2, 0)-(0, 4).
      dest.setBounds(Math.min(x0, x1) + originX, Math.min(y0, y1) + originY,
            Math.max(x0, x1) + originX, Math.max(y0, y1) + originY);
   }
}
