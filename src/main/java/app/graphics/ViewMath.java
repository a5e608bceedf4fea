/*
 * Converts screen coordinates into fractions of a viewport: left 100, width 400 and x 300 give
 * 0.5, and points outside the viewport fall below 0 or above 1.
 */
package app.graphics;

import app.geometry.Rect2D;

/**
 * Maps screen coordinates into a viewport, as fractions of its size from its top-left corner:
 * the viewport's left edge maps to 0 and its right edge to 1.
 */
final class ViewMath {

   private ViewMath() {
   }

   static float mapX(Rect2D viewport, float x) {
      return (x - viewport.left) / viewport.width;
   }

   static float mapY(Rect2D viewport, float y) {
      return (y - viewport.top) / viewport.height;
   }
}
