/*
 * Holds two scratch vectors and a last-index marker starting at -1, on top of a spatial query node
 * built with (4, 4).
 */
package app.geometry;

import app.vecmath.Vector3;

public class Contour2D extends SpatialQueryNode {
    private final Vector3 tmpA = new Vector3();
    private final Vector3 tmpB = new Vector3();
    private int lastIndex = -1;

    public Contour2D() {
        super(4, 4);
    }
}
