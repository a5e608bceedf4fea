/*
 * Static alias that delegates to AlignmentUtil.toVector and returns a new Vector3 on each call.
 */
package app.graphics;

import app.vecmath.Vector3;

/**
 * Anchors by alignment code, as AlignmentUtil defines them.
 */
public abstract class Anchors {

   public static Vector3 forFlags(int code) {
      return AlignmentUtil.toVector(code);
   }
}
