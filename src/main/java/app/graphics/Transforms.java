/*
 * Decodes sprite transform codes into a mirror flag and a rotation angle, and places rectangles
 * for them. pivotOffset reduces a turn to quarter-turn sines and cosines, and computeOffset
 * reduces it to axis swaps and edge flips. Only the eight listed codes have meaning; any other
 * code counts as no turn and no mirror.
 */
package app.graphics;

import app.geometry.Rectangle;

/**
 * The transform codes of a sprite region: 0 none, 5 turned 90 degrees, 3 turned 180, 6 turned
 * 270, and the mirrored forms 2 (mirror), 7 (mirror, 90), 1 (mirror, 180), 4 (mirror, 270).
 * Turns are clockwise, as a canvas rotates.
 */
public final class Transforms {

    private Transforms() {
    }

    public static boolean isMirrored(int code) {
        return code == 1 || code == 2 || code == 4 || code == 7;
    }

    /**
     * The angle is in radians; each mirrored code shares the angle of its turn, and unknown codes
     * give 0.
     */
    public static float rotationAngle(int code) {
        switch (code) {
            case 5:
            case 7:
                return (float) (Math.PI / 2);
            case 3:
            case 1:
                return (float) Math.PI;
            case 6:
            case 4:
                return (float) (Math.PI * 1.5);
            default:
                return 0f;
        }
    }

    /**
     * The corner nearest the origin of a w by h rectangle turned by the code about its top-left
     * corner, in out.minX and out.minY.
     */
    public static void pivotOffset(float w, float h, int code, Rectangle out) {
        double angle = rotationAngle(code);
        float cos = (float) Math.round(Math.cos(angle));
        float sin = (float) Math.round(Math.sin(angle));
        // The four turned corners are (0, 0), (w cos, w sin), (-h sin, h cos) and their sum; code
        // 5 with w 4 and h 2 gives minX -2 and minY 0.
        float minX = Math.min(Math.min(0f, w * cos), Math.min(-h * sin, w * cos - h * sin));
        float minY = Math.min(Math.min(0f, w * sin), Math.min(h * cos, w * sin + h * cos));
        // The result is stored as an empty rectangle at that point; mirroring is not applied here.
        out.setBounds(minX, minY, minX, minY);
    }

    /**
     * Where the top-left corner of a w by h region drawn with the code goes so that its pivot,
     * given in pixels of the untransformed region, lands on (x, y).
     */
    public static void computeOffset(float x, float y, float w, float h, float pivotX, float pivotY, int code,
                                     Rectangle out) {
        // Quarter turns swap width with height and pivot x with pivot y.
        boolean turned = code == 5 || code == 6 || code == 4 || code == 7;
        float px = turned ? pivotY : pivotX;
        float py = turned ? pivotX : pivotY;
        float width = turned ? h : w;
        float height = turned ? w : h;
        // A mirror or a half turn counts the pivot from the other edge.
        if (code == 2 || code == 3 || code == 5 || code == 7) px = width - px;
        if (code == 1 || code == 3 || code == 6 || code == 7) py = height - py;
        // Code 5 with w 4, h 2 and pivot (1, 0) at (10, 10) swaps the pivot to (0, 1) in a 2 by 4
        // box; counting x from the right gives 2, so out is (8, 9) to (10, 13).
        out.setBounds(x - px, y - py, x - px + width, y - py + height);
    }
}
