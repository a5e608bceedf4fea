/*
 * Describes a sphere with a public centre and radius, where a radius of negative infinity is the
 * empty state set by setEmpty and tested by isValid. extendBy grows the sphere from that state one
 * point at a time, and the containment, point and ray tests compare squared distances. Pooling
 * uses a fixed static array of eight spheres walked by a stack index, so obtain and release must
 * pair up, last obtained first released.
 */
package app.geometry;

import app.geom.Transform;
import app.vecmath.Vector3;

public class Sphere3D extends Shape3D2 {

    public float centerX;
    public float centerY;
    public float centerZ;
    public float radius;
    private static final Vector3 tmpCenter;
    private static final Sphere3D[] pool;
    private static int poolIndex;

    @Override
    public Object copy() {
        return new Sphere3D(this);
    }

    public static Sphere3D obtain() {
        // The index is not bounds-checked, so a ninth obtain with no release throws
        // ArrayIndexOutOfBoundsException; the returned sphere keeps its old values.
        return pool[poolIndex++];
    }

    public static void release() {
        poolIndex--;
    }

    public void setSphere(float cx, float cy, float cz, float r) {
        centerX = cx;
        centerY = cy;
        centerZ = cz;
        radius = r;
    }

    public void copyFrom(Sphere3D src) {
        centerX = src.centerX;
        centerY = src.centerY;
        centerZ = src.centerZ;
        radius = src.radius;
    }

    @Override
    public void extendBy(float px, float py, float pz) {
        float sq;
        // The first point after setEmpty becomes the centre, with radius 0.
        if (radius == Float.NEGATIVE_INFINITY) {
            centerX = px;
            centerY = py;
            centerZ = pz;
            sq = 0f;
        } else {
            // Later points only push the radius out to reach them and the centre stays fixed:
            // centre at the origin, radius 1, point (3,0,0) gives radius 3.
            sq = Vector3.length(px - centerX, py - centerY, pz - centerZ);
            if (!(sq > radius)) {
                return;
            }
        }
        radius = sq;
    }

    @Override
    public Shape transform(Transform transform) {
        Shape shape = obtain();
        shape.set(this);
        shape.applyTransform(transform);
        return shape;
    }

    @Override
    public void accept(Sphere3D sphere) {
        sphere.copyFrom(this);
    }

    @Override
    public boolean isValid() {
        return radius != Float.NEGATIVE_INFINITY;
    }

    @Override
    public void recycle() {
        release();
    }

    @Override
    public void set(Shape other) {
        if (other instanceof Sphere3D) {
            copyFrom((Sphere3D) other);
        } else {
            super.set(other);
        }
    }

    @Override
    public void applyTransform(Transform transform) {
        // Dispatches to the transform, which decides how the sphere changes.
        transform.visit(this);
    }

    @Override
    public int getContainmentType(float px, float py, float pz, float pr) {
        float dx = px - centerX;
        float dy = py - centerY;
        float dz = pz - centerZ;
        float sq = dx * dx + dy * dy + dz * dz;
        float r = radius;
        // Returns 0 when the spheres are apart or just touching, 1 when they overlap and 2 when
        // one lies inside the other. Centres 5 apart with radii 2 and 2: 25 >= 16, so 0.
        if (sq >= (pr + r) * (pr + r)) {
            return 0;
        }
        // Squaring (pr - r) lets either sphere be the container: r 5, pr 1, distance 2 gives 4 <
        // 16, so 2.
        if (sq >= (pr - r) * (pr - r)) {
            return 1;
        }
        return 2;
    }

    public void setFromBox(BoundingBox box) {
        float maxX = box.maxX;
        float minX = box.minX;
        // Circumscribes the box: the centre is the box midpoint and the radius half the diagonal,
        // so a 2x2x2 box gives radius sqrt(3).
        float halfX = (maxX - minX) / 2f;
        float maxY = box.maxY;
        float minY = box.minY;
        float halfY = (maxY - minY) / 2f;
        float maxZ = box.maxZ;
        float minZ = box.minZ;
        float halfZ = (maxZ - minZ) / 2f;
        centerX = minX + halfX;
        centerY = minY + halfY;
        centerZ = minZ + halfZ;
        radius = (float) Math.sqrt(halfX * halfX + halfY * halfY + halfZ * halfZ);
    }

    public int testPoint(float px, float py, float pz) {
        float dx = px - centerX;
        float dy = py - centerY;
        float dz = pz - centerZ;
        float r = radius;
        // A point on the surface counts as outside (0), which matches getContainmentType for a
        // probe of zero radius.
        return dx * dx + dy * dy + dz * dz >= r * r ? 0 : 2;
    }

    public final float intersectRay(Ray3D ray, Vector3 hitPoint) {
        float ox = ray.originX - centerX;
        float oy = ray.originY - centerY;
        float oz = ray.originZ - centerZ;
        float r = radius;
        float dx = ray.dirX;
        float dy = ray.dirY;
        float dz = ray.dirZ;
        float len2 = dx * dx + dy * dy + dz * dz;
        // Solves |o + t*d - c|^2 = r^2 with t in units of d: tc is the offset projected onto d and
        // divided by len2, so t agrees with pointAt.
        float tc = (ox * dx + oy * dy + oz * dz) / len2;
        float tNeg = -tc;
        // disc is the squared half-chord in t units; a negative value means the line misses the
        // sphere.
        float disc = (r * r - (ox * ox + oy * oy + oz * oz)) / len2 + tc * tc;
        float result = Float.MAX_VALUE;
        if (disc < 0f) {
            return result;
        }
        float root = (float) Math.sqrt(disc);
        float t0 = tNeg - root;
        float t1 = tNeg + root;
        // When both roots lie behind the origin the ray misses, and Float.MAX_VALUE is returned.
        if (t0 < 0f && t1 < 0f) {
            return result;
        }
        // From an origin inside the sphere t0 < 0, so the exit t1 is used. Origin (0,0,-5), dir
        // (0,0,1), radius 1 gives t0 4 and t1 6, so the result is 4.
        if (t0 < 0f) {
            result = t1;
        } else if (t1 < 0f) {
            result = t0;
        } else {
            result = Math.min(t0, t1);
        }
        // hitPoint may be null when only the distance is needed.
        if (hitPoint != null) {
            ray.pointAt(hitPoint, result);
        }
        return result;
    }

    public final void setEmpty() {
        // The centre also goes to negative infinity, but isValid checks only the radius.
        centerX = Float.NEGATIVE_INFINITY;
        centerY = Float.NEGATIVE_INFINITY;
        centerZ = Float.NEGATIVE_INFINITY;
        radius = Float.NEGATIVE_INFINITY;
    }

    public Sphere3D() {
    }

    public Sphere3D(Sphere3D src) {
        copyFrom(src);
    }

    static {
        tmpCenter = new Vector3();
        // Eight spheres are allocated up front, and obtain hands them out by index without ever
        // creating more.
        poolIndex = 0;
        pool = new Sphere3D[8];
        for (int i = 0; i < 8; i++) {
            pool[i] = new Sphere3D();
        }
    }
}
