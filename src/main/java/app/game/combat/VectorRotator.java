/*
 * Static helpers that turn a vector a quarter turn about y by swapping x and z and changing one
 * sign, leaving y alone.
 */
package app.game.combat;

import app.vecmath.Vector3;

/**
 * Quarter turns about the y axis, in place. rotateClockwise maps a world offset to the listener
 * frame used for positional sound, where x is the sideways axis; rotateCounterClockwise undoes it.
 */
public final class VectorRotator {
    private VectorRotator() {
    }

    /** (x, y, z) becomes (z, y, -x). */
    public static void rotateClockwise(Vector3 v) {
        // x is saved first because it is overwritten before z is set; (1, 0, 2) becomes (2, 0,
        // -1).
        float x = v.x;
        v.x = v.z;
        v.z = -x;
    }

    /** (x, y, z) becomes (-z, y, x). */
    public static void rotateCounterClockwise(Vector3 v) {
        // (2, 0, -1) becomes (1, 0, 2), which undoes rotateClockwise.
        float x = v.x;
        v.x = -v.z;
        v.z = x;
    }
}
