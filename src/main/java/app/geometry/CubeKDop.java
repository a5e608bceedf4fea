/*
 * Models a six-plane bounding volume whose eight corners are each the meeting point of three
 * planes, one taken from each pair listed in cornerAxes. project and accumulateCorners both walk
 * those corners. project builds a [min, max] interval of the corners along an axis, and
 * accumulateCorners collects an axis-aligned box around them.
 */
package app.geometry;

import app.vecmath.Vector3;

public abstract class CubeKDop extends PlaneSetBounds {
    /**
     * Each row takes one plane from {4, 5}, one from {0, 1} and one from {2, 3}, covering all
     * eight combinations.
     */
    private static final int[][] cornerAxes = {new int[]{4, 0, 2}, new int[]{4, 1, 2}, new int[]{4, 0, 3}, new int[]{4, 1, 3}, new int[]{5, 0, 2}, new int[]{5, 1, 2}, new int[]{5, 0, 3}, new int[]{5, 1, 3}};

    public CubeKDop() {
        super(6);
    }

    public CubeKDop(CubeKDop other) {
        super(other);
    }

    @Override
    public void project(float x, float y, float z, float[] dest) {
        // Start from an inverted interval so the first corner's dot product sets both ends.
        dest[0] = Float.MAX_VALUE;
        dest[1] = -3.4028235E38f;
        int n = cornerCount();
        Vector3 corner = Vector3.obtain();
        for (int i = 0; i < n; i++) {
            computeCorner(i, corner);
            BoundingUtils.expandRange(dest, (corner.x * x) + (corner.y * y) + (corner.z * z));
        }
        Vector3.releaseOne();
    }

    public void accumulateCorners(BoundingBox target) {
        // The box is emptied first, so it ends up bounding exactly the eight corners.
        target.setEmpty();
        int n = cornerCount();
        Vector3 corner = Vector3.obtain();
        for (int i = 0; i < n; i++) {
            computeCorner(i, corner);
            target.addPoint(corner);
        }
        Vector3.releaseOne();
    }

    protected final int cornerCount() {
        return 8;
    }

    protected void computeCorner(int cornerIndex, Vector3 dest) {
        int[] indices = cornerAxes[cornerIndex];
        Plane.intersectPlanes(getPlane(indices[0]), getPlane(indices[1]), getPlane(indices[2]), dest);
    }
}
