/*
 * Represents a plane as a normal plus an offset, and reshapes planes through transforms by
 * treating the four coefficients as one homogeneous vector. Transforms first go through
 * loadTransform, which copies them into a single static Matrix4 and transposes it.
 * transformInPlace then pushes the coefficients through that matrix using a static four-float
 * buffer. intersectPlanes solves for the point shared by three planes, which CubeKDop uses to
 * build its corners.
 */
package app.geometry;

import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.Transform;
import app.log.Diagnostics;
import app.vecmath.Vector3;

public class Plane extends Shape3D {
    private static final float[] tmp = new float[4];
    private static final BaseTransform transformer = new Matrix4();
    public float normalX;
    public float normalY;
    public float normalZ;
    public float offset;

    public Plane() {
    }

    Plane(Plane source) {
        this.normalX = source.normalX;
        this.normalY = source.normalY;
        this.normalZ = source.normalZ;
        this.offset = source.offset;
    }

    /**
     * Returns the shared static matrix, so each call replaces what the previous call loaded.
     */
    private static Transform loadTransform(Transform t) {
        BaseTransform xform = transformer;
        xform.applyTransform(t);
        xform.markDirty();
        xform.transpose();
        return xform;
    }

    /**
     * Solves with the triple-product formula: the offset-weighted sum of the pairwise normal cross
     * products, divided by a.n · (b.n × c.n), with the sign folded into invDet. It returns true in
     * every case; parallel normals make the determinant 0, and the division then gives infinite or
     * NaN components. All four pooled vectors go back through release(4).
     */
    public static boolean intersectPlanes(Plane a, Plane b, Plane c, Vector3 result) {
        Vector3 cross1 = Vector3.obtain();
        Vector3 cross2 = Vector3.obtain();
        Vector3 cross3 = Vector3.obtain();
        cross1.setCrossComponents(b.normalX, b.normalY, b.normalZ, c.normalX, c.normalY, c.normalZ);
        cross2.setCrossComponents(c.normalX, c.normalY, c.normalZ, a.normalX, a.normalY, a.normalZ);
        cross3.setCrossComponents(a.normalX, a.normalY, a.normalZ, b.normalX, b.normalY, b.normalZ);
        Vector3 sum = Vector3.obtain();
        sum.setZero();
        sum.addScaled(cross1, -a.offset);
        sum.addScaled(cross2, -b.offset);
        sum.addScaled(cross3, -c.offset);
        float invDet = -1.0f / Vector3.dot(a.normalX, a.normalY, a.normalZ, cross1.x, cross1.y, cross1.z);
        result.set(sum.x * invDet, sum.y * invDet, sum.z * invDet);
        Vector3.release(4);
        return true;
    }

    /**
     * Loads the transform once and applies it to every plane, rather than reloading it for each
     * plane.
     */
    public static void transformAll(Plane[] planes, Transform transform) {
        int len = planes.length;
        Transform xform = loadTransform(transform);
        for (int i = 0; i < len; i++) {
            planes[i].transformInPlace(xform);
        }
    }

    @Override
    public Object copy() {
        return new Plane(this);
    }

    @Override
    public void accept(Sphere3D dest) {
        Diagnostics.failUnimplemented("PlaneF", "setSphereBounding");
    }

    @Override
    public void applyTransform(Transform transform) {
        Transform binding = loadTransform(transform);
        transformInPlace(binding);
    }

    public void set(float nx, float ny, float nz, float offset) {
        this.normalX = nx;
        this.normalY = ny;
        this.normalZ = nz;
        this.offset = offset;
    }

    public void copyFrom(Plane other) {
        this.normalX = other.normalX;
        this.normalY = other.normalY;
        this.normalZ = other.normalZ;
        this.offset = other.offset;
    }

    public void setNormal(float nx, float ny, float nz) {
        this.normalX = nx;
        this.normalY = ny;
        this.normalZ = nz;
    }

    public void transformInPlace(Transform transform) {
        float[] buf = tmp;
        buf[0] = this.normalX;
        buf[1] = this.normalY;
        buf[2] = this.normalZ;
        buf[3] = this.offset;
        // The coefficients are transformed as one 4-component vector, so the offset enters like a
        // w term.
        transform.transformPointsWithW(buf, 0, 1, 4);
        this.normalX = buf[0];
        this.normalY = buf[1];
        this.normalZ = buf[2];
        this.offset = buf[3];
    }
}
