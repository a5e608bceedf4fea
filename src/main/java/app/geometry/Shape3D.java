/*
 * Fixes the dimension at 3, the value Shape.distanceTo passes to BoundingUtils for the
 * separating-axis tests.
 */
package app.geometry;

import app.log.Diagnostics;

public abstract class Shape3D extends Shape {

    @Override
    protected final int getDimension() {
        return 3;
    }

    public int getContainmentType(float minX, float minY, float maxX, float maxY) {
        Diagnostics.failUnimplemented("GeometricShape3D", "getContainmentType");
        return 0;
    }
}
