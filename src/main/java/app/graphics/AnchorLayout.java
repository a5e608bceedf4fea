/*
 * Computes a placed rectangle from an anchor point: quarter-turn transform codes swap the width
 * and height, then x and y are shifted by the X and Y groups of the alignment code, and the Z
 * group is ignored.
 */
package app.graphics;

import app.geometry.Rect2D;

/**
 * Places a box by an anchor point.
 */
public abstract class AnchorLayout {

   /**
    * Writes to out the box of size w by h (turned by the transform code) whose anchor point (an AlignmentUtil code) lies on (x, y).
    */
   public static void place(int x, int y, int w, int h, int anchor, int transform, Rect2D out) {
      // Codes 4 to 7 turn the box by a quarter (see Transforms).
      if (transform >= 4 && transform <= 7) {
         int t = w;
         w = h;
         h = t;
      }
      int code = anchor & 7;
      // The center uses integer halving, so w 5 with x 10 gives left 8.
      int left = (code & 4) != 0 ? x - w / 2 : (code & 2) != 0 ? x - w : x;
      code = (anchor >> 3) & 7;
      int top = (code & 4) != 0 ? y - h / 2 : (code & 2) != 0 ? y - h : y;
      out.setRect(left, top, w, h);
   }
}
