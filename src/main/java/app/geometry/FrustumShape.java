/*
 * A six-plane view volume built on CubeKDop. setPlanes lays out four side planes (0 to 3), plus
 * near and far planes (4 and 5), from a slope, an aspect and a depth range. clipToRect rotates the
 * side planes inward to a normalized sub-rectangle of the view, and getAxes supplies separating
 * axes from five of the planes. obtain hands out instances from a static ObjectPool, transform
 * returns one of them, and recycle or releasePool gives back the top slot, so obtains and recycles
 * must pair up.
 */
package app.geometry;

import app.geom.Matrix4;
import app.geom.Transform;
import app.math.MathUtil;

public class FrustumShape extends CubeKDop {
    private static int poolIndex;
    /**
     * Plane 4 is left out because planes 4 and 5 have opposite normals on the z axis, so plane 5
     * alone covers that axis.
     */
    private static final int[] PLANE_INDICES = { 0, 1, 2, 3, 5 };
    Matrix4 tmpMatrix = new Matrix4();
    private static float[][] buffers = {
            new float[PLANE_INDICES.length * 3],
            new float[PLANE_INDICES.length * 3]
    };
    /**
     * Shared by every frustum; it starts with 8 slots and doubles when full.
     */
    private static ObjectPool pool = new ObjectPool(8);

    public static void releasePool() {
        pool.release();
    }

    public static FrustumShape obtain() {
        // acquire returns the slot's previous occupant, or null the first time that slot is
        // reached, in which case a new frustum is stored there for reuse.
        FrustumShape result = (FrustumShape) pool.acquire();
        if (result == null) {
            result = (FrustumShape) pool.store(new FrustumShape());
        }
        return result;
    }

    public FrustumShape() { }

    public Object copy() {
        return new FrustumShape(this);
    }

    FrustumShape(FrustumShape other) {
        super(other);
    }

    /**
     * Angle between plane 0's normal and the -x axis; for baseDepth 1 normalX is -0.707, so the
     * angle is acos(0.707) = pi/4.
     */
    private float angle0() {
        return (float) MathUtil.acos(-getPlane(0).normalX);
    }

    private float angle1() {
        return (float) MathUtil.acos(getPlane(1).normalX);
    }

    private float angle3() {
        return (float) MathUtil.acos(getPlane(3).normalY);
    }

    private float angle2() {
        return (float) MathUtil.acos(-getPlane(2).normalY);
    }

    public void clipToRect(Rectangle r) {
        // Each side plane turns about the y axis by the fraction cut from its side times the full
        // span; with a span of pi/2 and minX 0.25, plane 0 turns by -pi/8, and with maxX 1 plane 1
        // turns by 0.
        if (r.minX >= 0.0f || r.maxX < 1.0f) {
            float xAngle = angle0() + angle1();
            this.tmpMatrix.setRotation(-r.minX * xAngle, 0.0f, 1.0f, 0.0f);
            this.getPlane(0).transform(this.tmpMatrix);

            this.tmpMatrix.setRotation((1.0f - r.maxX) * xAngle, 0.0f, 1.0f, 0.0f);
            this.getPlane(1).transform(this.tmpMatrix);
        }

        // Same scheme about the x axis: plane 2 turns by the fraction above maxY, and plane 3 by
        // the fraction below minY.
        if (r.minY >= 0.0f || r.maxY < 1.0f) {
            float yAngle = angle2() + angle3();
            this.tmpMatrix.setRotation((1.0f - r.maxY) * yAngle, 1.0f, 0.0f, 0.0f);
            this.getPlane(2).transform(this.tmpMatrix);

            this.tmpMatrix.setRotation(-r.minY * yAngle, 1.0f, 0.0f, 0.0f);
            this.getPlane(3).transform(this.tmpMatrix);
        }
    }

    @Override
    public int getAxisCount() {
        return PLANE_INDICES.length;
    }

    // Alternates between two buffers so two results can be held at once.
    @Override
    public float[] getAxes(Shape shape) {
        // Each call overwrites the buffer returned two calls earlier; each buffer has room for
        // three floats per plane listed in PLANE_INDICES.
        float[] result = buffers[poolIndex++];
        if (poolIndex == buffers.length) poolIndex = 0;
        packNormals(PLANE_INDICES, result);
        return result;
    }

    /**
     * The side normals have unit length; baseDepth 1 gives (-0.707, 0, 0.707) for plane 0. Plane 1
     * mirrors x. The near plane faces +z with w nearZ; the far plane faces -z with w -farZ.
     */
    public void setPlanes(float baseDepth, float heightToWidth, float nearZ, float farZ) {
        float xDivSq = 1.0f / (float) Math.sqrt((baseDepth * baseDepth) + 1.0f);
        float yLength = (float) Math.sqrt((baseDepth * baseDepth) + (heightToWidth * heightToWidth));

        float leftNormalX = -(baseDepth * xDivSq);
        float leftNormalZ = -(-xDivSq);
        // Planes 2 and 3 are normalised by sqrt(baseDepth² + heightToWidth²); baseDepth 1 and
        // heightToWidth 0.75 give yLength 1.25, so plane 2 is (0, -0.8, 0.6).
        float bottomNormalY = -(baseDepth / yLength);
        float bottomNormalZ = -(-heightToWidth / yLength);

        getPlane(0).set(leftNormalX, 0.0f, leftNormalZ, 0.0f);
        getPlane(1).set(-leftNormalX, 0.0f, leftNormalZ, 0.0f);
        getPlane(2).set(0.0f, bottomNormalY, bottomNormalZ, 0.0f);
        getPlane(3).set(0.0f, -bottomNormalY, bottomNormalZ, 0.0f);

        float axisW = -1.0f;
        getPlane(4).set(0.0f, 0.0f, 1.0f, -nearZ * axisW);
        getPlane(5).set(0.0f, 0.0f, -1.0f, farZ * axisW);
    }

    public Shape transform(Transform tf) {
        // The result is a pooled frustum, not this one, and the caller gives its slot back through
        // recycle.
        PlaneSetBounds result = obtain();
        result.assign(this);
        result.applyTransform(tf);
        return result;
    }

    public void accept(Sphere3D out) {
        // The box is pooled, and clearPool frees its slot right after the sphere is set, so the
        // box must not be kept.
        BoundingBox box = BoundingBox.obtain();
        accumulateCorners(box);
        out.setFromBox(box);
        BoundingBox.clearPool();
    }

    /**
     * Frees the top slot of the shared pool, whichever frustum calls it, so the most recently
     * obtained frustum should be recycled first.
     */
    public void recycle() {
        FrustumShape.releasePool();
    }
}
