/*
 * Static helper that finds the axis-aligned bounds of a rectangle after mirroring and quarter-turn
 * rotation about the origin, by transforming all four corners and taking their min and max.
 */
package graphics;

import app.geometry.Rectangle;

/**
 * Rectangle arithmetic for quads.
 */
public final class RectMath {

    private RectMath() {
    }

    /**
     * Writes into out the bounds of src turned about the origin by rotation: the low two bits
     * give quarter turns, counterclockwise, and codes 4 to 7 mirror x first.
     */
    public static void rotateRect(Rectangle src, int rotation, Rectangle out) {
        // Starting at the float extremes lets the first corner set all four bounds.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int corner = 0; corner < 4; corner++) {
            float x = (corner & 1) == 0 ? src.minX : src.maxX;
            float y = (corner & 2) == 0 ? src.minY : src.maxY;
            if (rotation >= 4) x = -x;
            // Each pass maps (x, y) to (-y, x), a 90 degree counterclockwise turn. Corner (2, 1)
            // under rotation 1 becomes (-1, 2), and rotation 5 first mirrors it to (-2, 1) and
            // then turns it to (-1, -2).
            for (int turn = 0; turn < (rotation & 3); turn++) {
                float t = x;
                x = -y;
                y = t;
            }
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        out.setBounds(minX, minY, maxX, maxY);
    }
}
