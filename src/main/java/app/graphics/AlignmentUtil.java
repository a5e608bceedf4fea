/*
 * Converts packed alignment codes into fractional anchors and moves boxes by them. toVector splits
 * a code into its three 3-bit groups and fraction maps each group, while align uses the resulting
 * anchor to translate a box so that the anchor lands on the origin.
 */
package app.graphics;

import app.geometry.BoundingBox;
import app.vecmath.Vector3;

/**
 * Alignment codes and anchors. A code holds three bits per axis, X in bits 0-2, Y in 3-5 and Z in
 * 6-8: the lowest bit of a group anchors at the axis minimum, the next at the maximum and the
 * highest at the center; an axis with no bit anchors at the minimum. An anchor is the matching
 * fraction of the extent on each axis, so 36 is (0.5, 0.5, 0) and 9 is (0, 0, 0).
 */
public abstract class AlignmentUtil {

   private static float fraction(int bits) {
      // The center bit takes precedence over the maximum bit, so group 6 gives 0.5 and group 3
      // gives 1.
      if ((bits & 4) != 0) {
         return 0.5F;
      }
      return (bits & 2) != 0 ? 1.0F : 0.0F;
   }

   /** The anchor of an alignment code. */
   public static Vector3 toVector(int code) {
      return toVector(code, new Vector3());
   }

   public static Vector3 toVector(int code, Vector3 out) {
      out.x = fraction(code & 7);
      out.y = fraction((code >> 3) & 7);
      out.z = fraction((code >> 6) & 7);
      return out;
   }

   /**
    * Writes to dest the box moved so that its anchor point lies on the origin: (0.5, 0.5) centers
    * it, (0, 0) puts its minimum corner there. Mode 0 is the only mode; dest may be box.
    */
   public static BoundingBox align(BoundingBox box, Vector3 anchor, int mode, BoundingBox dest) {
      // With minX 2, an x extent of 4 and anchor.x 0.5, dx is -2 - 2 = -4, so the box then spans
      // -2 to 2.
      float dx = -box.minX - anchor.x * box.extentX();
      float dy = -box.minY - anchor.y * box.extentY();
      float dz = -box.minZ - anchor.z * box.extentZ();
      // The offsets are computed from box before any copy, so dest may be box itself.
      if (dest != box) {
         dest.copyFrom(box);
      }
      dest.translate(dx, dy, dz);
      return dest;
   }
}
