/*
 * Represents a ray as public origin and direction floats, with the direction left unnormalised so
 * that pointAt(t) returns origin + dir*t. The transforms pass the origin and direction through one
 * shared static Vector3. transform returns a ray taken from a static pool, which the static block
 * fills with eight obtain/release pairs, and recycle hands it back. The bounding sphere covers the
 * segment from t=0 to t=1.
 */
package app.geometry;

import app.geom.ScaleTransform;
import app.geom.Transform;
import app.vecmath.Vector3;

public class Ray3D extends Shape3D {
    private static final ObjectPool ray3Pool;
    private static final Vector3 tmpVec;
    public float originX;
    public float originY;
    public float originZ;
    public float dirX;
    public float dirY;
    public float dirZ;

    public Ray3D() {
    }

    /**
     * When the pool returns null, a new ray is stored; a pooled ray keeps the fields from its
     * earlier use until the caller sets them.
     */
    public static Ray3D obtain() {
        ObjectPool pool = ray3Pool;
        Shape shape = pool.acquire();
        if (shape == null) {
            shape = pool.store(new Ray3D());
        }
        return (Ray3D) shape;
    }

    public static void release() {
        ray3Pool.release();
    }

    public void setRay(float ox, float oy, float oz, float dx, float dy, float dz) {
        originX = ox;
        originY = oy;
        originZ = oz;
        dirX = dx;
        dirY = dy;
        dirZ = dz;
    }

    public void copyFrom(Ray3D src) {
        originX = src.originX;
        originY = src.originY;
        originZ = src.originZ;
        dirX = src.dirX;
        dirY = src.dirY;
        dirZ = src.dirZ;
    }

    public final void setDirection(float dx, float dy, float dz) {
        dirX = dx;
        dirY = dy;
        dirZ = dz;
    }

    public final void setDirection(Vector3 v) {
        setDirection(v.x, v.y, v.z);
    }

    public final void setOrigin(float ox, float oy, float oz) {
        originX = ox;
        originY = oy;
        originZ = oz;
    }

    public final void setOrigin(Vector3 v) {
        setOrigin(v.x, v.y, v.z);
    }

    public void transformDirection(Transform transform) {
        Vector3 tmp = tmpVec;
        tmp.set(dirX, dirY, dirZ);
        // The direction goes through getTranslation with 0 and the origin with 1, and each result
        // is read back from tmpVec.
        transform.getTranslation(tmp, 0);
        dirX = tmp.x;
        dirY = tmp.y;
        dirZ = tmp.z;
    }

    public void transformOrigin(Transform transform) {
        Vector3 tmp = tmpVec;
        tmp.set(originX, originY, originZ);
        transform.getTranslation(tmp, 1);
        originX = tmp.x;
        originY = tmp.y;
        originZ = tmp.z;
    }

    @Override
    public Object copy() {
        return new Ray3D(this);
    }

    @Override
    public Shape transform(Transform transform) {
        Ray3D result = obtain();
        result.copyFrom(this);
        result.applyTransform(transform);
        return result;
    }

    @Override
    public void accept(Sphere3D sphere) {
        // The centre is the midpoint origin + dir/2 and the radius is half the direction length:
        // origin (0,0,0) with dir (4,0,0) gives centre (2,0,0), radius 2.
        sphere.setSphere(originX + dirX / 2f, originY + dirY / 2f, originZ + dirZ / 2f, directionLength() / 2f);
    }

    @Override
    public void recycle() {
        release();
    }

    public Ray3D(Ray3D src) {
        copyFrom(src);
    }

    @Override
    public void applyTransform(Transform transform) {
        // Origin and direction are transformed one after the other, each reusing tmpVec.
        transformOrigin(transform);
        transformDirection(transform);
    }

    static {
        ray3Pool = new ObjectPool(8);
        tmpVec = new Vector3();
        for (int i = 0; i < 8; i++) {
            obtain();
        }
        for (int i = 0; i < 8; i++) {
            release();
        }
    }

    public void invTransform(ScaleTransform scale) {
        // Undoes a uniform scale plus translation: the origin has the translation subtracted and
        // is then divided by the scale, while the direction is only divided. Scale 2, translation
        // (1,0,0), origin (5,0,0) gives (2,0,0). A zero scale makes f infinite.
        float f = 1.0f / scale.getUniformScale();
        Vector3 tmp = tmpVec;
        scale.getTranslationVec(tmp);
        originX = (originX - tmp.x) * f;
        originY = (originY - tmp.y) * f;
        originZ = (originZ - tmp.z) * f;
        dirX *= f;
        dirY *= f;
        dirZ *= f;
    }

    public final void getDirection(Vector3 out) {
        out.set(dirX, dirY, dirZ);
    }

    public final float directionLength() {
        return Vector3.length(dirX, dirY, dirZ);
    }

    public final float normalizeDirection(Vector3 out) {
        float dx = dirX;
        float dy = dirY;
        float dz = dirZ;
        float len = dx * dx + dy * dy + dz * dz;
        // The square root is skipped when the squared length is within 1e-6 of 1, and in that case
        // the squared length is what gets returned.
        if (Math.abs(len - 1.0f) < 1.0E-6f) {
            out.set(dirX, dirY, dirZ);
        } else {
            // A zero direction makes inv infinite and the output components NaN.
            len = (float) Math.sqrt(len);
            float inv = 1.0f / len;
            out.set(dirX * inv, dirY * inv, dirZ * inv);
        }
        return len;
    }

    public final void getOrigin(Vector3 out) {
        out.set(originX, originY, originZ);
    }

    public void pointAt(Vector3 out, float t) {
        // t counts in lengths of the direction vector, so it is a distance only when dir has
        // length 1.
        out.x = originX + dirX * t;
        out.y = originY + dirY * t;
        out.z = originZ + dirZ * t;
    }
}
