/*
 * Remaps packed point arrays from one axis-aligned box to another, so each coordinate keeps its
 * relative position and a point at the source minimum lands on the target minimum. transformPoints
 * measures the source box from the points themselves with a pooled BoundingBox. mapPoints and
 * mapRectPoints take both boxes explicitly.
 */
package app.geometry;

public abstract class ShapeTransforms {
    private static final FloatSwapper tmpRect = new FloatSwapper();

    public static float[] transformPoints(float[] points, float[] out, int offset, int count, int dim, int stride, BoundingBox target) {
        BoundingBox src = BoundingBox.obtain();
        src.setEmpty();
        // addPoints reads from offset up to count, treating count as an end index.
        src.addPoints(null, points, offset, count, dim, stride);

        float[] result = mapPoints(points, out, dim, stride, src, target);
        BoundingBox.clearPool();
        return result;
    }

    public static float[] mapPoints(float[] points, float[] out, int dim, int stride, BoundingBox src, BoundingBox dst) {
        if (out == null) out = new float[points.length];

        // Per-axis scale: for source x 0..2 and target 10..14, sx is 2, so x 1 maps to 12. A zero
        // source extent gives infinity or NaN.
        float sx = dst.extentX() / src.extentX();
        float sy = dst.extentY() / src.extentY();
        float sz = dim == 2 ? 0.0f : (dst.extentZ() / src.extentZ());
        int stepExtra = stride - dim;

        // The loop always starts at float 0. The inner increments cover dim floats and the loop
        // step adds stride - dim, so each point advances stride floats. The skipped floats in out
        // keep their previous values, which are zero in a new array.
        for (int i = 0; i < points.length; i += stepExtra) {
            out[i] = dst.minX + (points[i] - src.minX) * sx; i++;
            out[i] = dst.minY + (points[i] - src.minY) * sy; i++;
            if (dim == 3) {
                out[i] = dst.minZ + (points[i] - src.minZ) * sz; i++;
            }
        }
        return out;
    }

    public static float[] mapRectPoints(float[] points, float[] out, int stride, Rectangle src, Rectangle dst) {
        if (out == null) out = new float[points.length];
        float sx = dst.getWidth() / src.getWidth();
        float sy = dst.getHeight() / src.getHeight();
        // With stride 2 the step adds 0, so the points are tightly packed x/y pairs.
        int stepExtra = stride - 2;
        for (int i = 0; i < points.length; i += stepExtra) {
            out[i] = dst.minX + (points[i] - src.minX) * sx; i++;
            out[i] = dst.minY + (points[i] - src.minY) * sy; i++;
        }
        return out;
    }
}
