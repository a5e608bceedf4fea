/*
 * Passes alignment codes straight to AlignmentUtil; the second form hands over the caller's output
 * vector.
 */
package app.graphics;

import app.vecmath.Vector3;

/**
 * Theme anchors by alignment code, as AlignmentUtil defines them.
 */
public abstract class ThemeValues {

   public static Vector3 value(int code) {
      return AlignmentUtil.toVector(code);
   }

   public static Vector3 vector(int code, Vector3 out) {
      return AlignmentUtil.toVector(code, out);
   }
}
