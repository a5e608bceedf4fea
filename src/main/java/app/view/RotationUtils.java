/*
 * Static helpers that turn rotation codes into an orientation group or an angle.
 */
package app.view;

import app.graphics.OrientationBase;

public abstract class RotationUtils extends OrientationBase {
    /**
     * Codes 0, 6 and 8 map to 0, and codes 1, 7 and 9 map to 1. Any other code gives -1.
     */
    public static int toOrientation(int rotation) {
        switch (rotation) {
            case 0:
            case 6:
            case 8:
                return 0;
            case 1:
            case 7:
            case 9:
                return 1;
        }
        return -1;
    }

    /**
     * Codes 1 to 3 are quarter turns; for example, 2 gives π, about 3.14159. Code 0 and any
     * unknown code give 0.
     */
    public static float toRadians(int rotation) {
        switch (rotation) {
            case 0:
            default:
                return (float) 0.0F;
            case 1:
                return (float) (Math.PI * 0.5F);
            case 2:
                return (float) Math.PI;
            case 3:
                return (float) (Math.PI * 1.5F);
        }
    }
}
