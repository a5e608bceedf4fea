/*
 * Measures how near a ray passes to axis-aligned boxes by standing in each box's main diagonal,
 * the segment from its min to its max corner, and finding the closest approach between the ray and
 * that segment. minDistance walks a packed float array of corner pairs, loads each pair into one
 * static box, and keeps the smallest squared distance from distanceTo. distanceTo feeds
 * segmentDistanceSq through the class-wide scratch vectors. Those vectors and the shared box are
 * static, so every instance and every call overwrites the same storage, including the closest
 * points segmentDistanceSq leaves behind.
 */
package app.geometry;

import app.geom.Transform;
import app.vecmath.Vector3;

public class AxisBox extends Shape3D {
    /**
     * Static scratch vectors: A to D carry distanceTo's inputs into segmentDistanceSq, and E and F
     * receive its closest points, so each call overwrites them.
     */
    private static final Vector3 scratchA = new Vector3();
    private static final Vector3 scratchB = new Vector3();
    private static final Vector3 scratchC = new Vector3();
    private static final Vector3 scratchD = new Vector3();
    private static final Vector3 scratchE = new Vector3();
    private static final Vector3 scratchF = new Vector3();
    /**
     * Single box that minDistance reloads for each record instead of allocating one.
     */
    private static final AxisBox shared = new AxisBox();
    /**
     * Min and max corners; the center, extent and diagonal are all derived from these six values.
     */
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;

    public AxisBox() {
    }

    public AxisBox(AxisBox other) {
        copyFrom(other);
    }

    // Squared distance between the ray from p0 along d0 and the segment around p1 along d1
    // with half length halfLen; the closest points are left in scratchE and scratchF.
    public static float segmentDistanceSq(Vector3 p0, Vector3 d0, Vector3 p1, Vector3 d1, float halfLen) {
        float px = p0.x - p1.x;
        float py = p0.y - p1.y;
        float pz = p0.z - p1.z;
        float ux = d0.x;
        float vx = d1.x;
        float uy = d0.y;
        float vy = d1.y;
        float uz = d0.z;
        float vz = d1.z;
        // Terms of the closest-point quadratic: a is the squared distance between the two origins,
        // b is minus the dot of the directions, and d and e are the origin offset projected on
        // each direction.
        float b = -((ux * vx) + (uy * vy) + (uz * vz));
        float d = (ux * px) + (uy * py) + (uz * pz);
        float e = -((vx * px) + (vy * py) + (vz * pz));
        float a = (px * px) + (py * py) + (pz * pz);
        // c stands for the determinant 1 - b², which matches the Gram determinant only when both
        // directions are unit length, as distanceTo supplies; near zero the ray and segment are
        // parallel.
        float c = Math.abs(1.0f - (b * b));
        float t = halfLen;
        float s;
        float distSq;
        // sNum / c and tNum / c are the unclamped closest parameters; the branches clamp s to the
        // ray (s >= 0) and t to [-halfLen, halfLen], comparing tNum against ±halfLen·c so no
        // division is needed first.
        if (c >= 1.0E-6f) {
            float sNum = (b * e) - d;
            float tNum = (b * d) - e;
            float limit = t * c;
            // The unclamped ray point is behind the origin, so s ends at 0 unless the segment end
            // chosen by tNum pulls the best ray point forward.
            if (!(sNum >= 0.0f)) {
                if (tNum <= (-limit)) {
                    // The segment is clamped to its -halfLen end and s becomes the best ray
                    // parameter for that point; if s is not positive, the ray origin is used and t
                    // is clamped again along the segment.
                    s = -((-b * t) + d);
                    if (s > 0.0f) {
                        t = -t;
                        distSq = -s * s + ((e * 2.0f) + t) * t + a;
                    } else {
                        // Clamp t = -e, the segment parameter nearest the ray origin, into
                        // [-halfLen, halfLen].
                        if (-e < -t) {
                            t = -t;
                        } else if (!(-e > t)) {
                            t = -e;
                        }
                        distSq = ((e * 2.0f) + t) * t + a;
                        s = 0.0f;
                    }
                } else if (tNum <= limit) {
                    if (-e < -t) {
                        t = -t;
                    } else if (!(-e > t)) {
                        t = -e;
                    }
                    distSq = ((e * 2.0f) + t) * t + a;
                    s = 0.0f;
                } else {
                    s = -((b * t) + d);
                    if (s > 0.0f) {
                        distSq = -s * s + (t + (e * 2.0f)) * t + a;
                    } else {
                        if (-e < -t) {
                            t = -t;
                        } else if (!(-e > t)) {
                            t = -e;
                        }
                        distSq = ((e * 2.0f) + t) * t + a;
                        s = 0.0f;
                    }
                }
            } else if (tNum >= (-limit)) {
                if (tNum <= limit) {
                    // Interior case: both unclamped parameters are in range, so divide by the
                    // determinant. Example: with perpendicular unit directions b = 0 and c = 1, so
                    // s = -d and t = -e directly.
                    float invC = 1.0f / c;
                    s = sNum * invC;
                    t = tNum * invC;
                    distSq = ((b * t) + s + (d * 2.0f)) * s + ((b * s) + t + (e * 2.0f)) * t + a;
                } else {
                    s = -((b * t) + d);
                    if (s > 0.0f) {
                        distSq = -s * s + (t + (e * 2.0f)) * t + a;
                    } else {
                        distSq = (t + (e * 2.0f)) * t + a;
                        s = 0.0f;
                    }
                }
            } else {
                // The unclamped t falls below -halfLen while s is ahead of the origin, so the
                // -halfLen end is used and s is recomputed for it.
                t = -t;
                s = -((b * t) + d);
                if (!(s > 0.0f)) {
                    distSq = ((e * 2.0f) + t) * t + a;
                    s = 0.0f;
                } else {
                    distSq = -s * s + ((e * 2.0f) + t) * t + a;
                }
            }
        } else {
            // Parallel case: pick the segment end whose sign follows b and d, then find the best
            // ray point for that end, clamping s to 0.
            if (b > 0.0f ? d > 0.0f : !(d > 0.0f)) {
                t = -t;
            }
            s = -((b * t) + d);
            if (s > 0.0f) {
                distSq = a + (-s * s + ((e * 2.0f) + t) * t);
            } else {
                distSq = ((e * 2.0f) + t) * t + a;
                s = 0.0f;
            }
        }
        // Store the ray point p0 + s·d0 in scratchE and the segment point p1 + t·d1 in scratchF;
        // callers must read them before the next call.
        Vector3 vp0 = scratchE;
        vp0.copyFrom(p0);
        vp0.addScaled(d0, s);
        Vector3 vp1 = scratchF;
        vp1.copyFrom(p1);
        vp1.addScaled(d1, t);
        // Rounding in the expanded quadratic can go slightly below zero, so the result is floored
        // at 0.
        return distSq < 0.0f ? 0.0f : distSq;
    }

    /**
     * Returns the square root of the smallest squared ray-to-diagonal distance over count boxes,
     * or Float.MAX_VALUE when count is 0. Each box takes 2·stride floats: the min corner at the
     * record start and the max corner stride floats later, each with x, y and, when dim is 3, z.
     * Example with stride 4 and dim 3: box 0 reads min from data[0..2] and max from data[4..6],
     * and box 1 starts at data[8].
     */
    public static float minDistance(float[] data, int count, int dim, int stride, Ray3D ray) {
        AxisBox box = shared;
        int offset = stride - 2;
        if (dim == 2) {
            // 2D data has no z, so both z bounds are set to 0 once for all records.
            box.minZ = 0.0f;
            box.maxZ = 0.0f;
        }
        int pos = 0;
        float best = Float.MAX_VALUE;
        for (int n = 0; n < count; n++) {
            int minYPos = pos + 1;
            box.minX = data[pos];
            box.minY = data[minYPos];
            int maxXPos = minYPos + 1 + offset;
            int maxYPos = maxXPos + 1;
            box.maxX = data[maxXPos];
            int zPos = maxYPos + 1;
            box.maxY = data[maxYPos];
            if (dim == 3) {
                box.minZ = data[zPos - stride];
                box.maxZ = data[zPos];
            }
            // Moves ahead by 2·stride in total: pos + 4 + 2·(stride - 2).
            pos = zPos + offset;
            float dist = box.distanceTo(ray);
            if (dist < best) {
                best = dist;
            }
        }
        if (best == Float.MAX_VALUE) {
            return Float.MAX_VALUE;
        }
        return (float) Math.sqrt(best);
    }

    @Override
    public Object copy() {
        return new AxisBox(this);
    }

    @Override
    public void accept(Sphere3D dest) {
        // The sphere is centered on the box center with radius half the diagonal, so every corner
        // lies on its surface.
        float cx = (this.minX + this.maxX) * 0.5f;
        float cy = (this.minY + this.maxY) * 0.5f;
        float cz = (this.minZ + this.maxZ) * 0.5f;
        dest.setSphere(cx, cy, cz, diagonalLength() * 0.5f);
    }

    @Override
    public void applyTransform(Transform transform) {
        // Both corners pass through the same pooled vector; releaseOne must stay paired with this
        // single obtain.
        Vector3 tmp = Vector3.obtain();
        tmp.x = this.minX;
        tmp.y = this.minY;
        tmp.z = this.minZ;
        transform.getTranslation(tmp, 1);
        this.minX = tmp.x;
        this.minY = tmp.y;
        this.minZ = tmp.z;
        tmp.x = this.maxX;
        tmp.y = this.maxY;
        tmp.z = this.maxZ;
        transform.getTranslation(tmp, 1);
        this.maxX = tmp.x;
        this.maxY = tmp.y;
        this.maxZ = tmp.z;
        Vector3.releaseOne();
    }

    public void getCenter(Vector3 out) {
        float cx = (this.minX + this.maxX) * 0.5f;
        float cy = (this.minY + this.maxY) * 0.5f;
        float cz = (this.minZ + this.maxZ) * 0.5f;
        out.set(cx, cy, cz);
    }

    /**
     * Writes the extent vector (max - min) into out, normalizes it in place, and returns
     * normalize's result, which distanceTo halves as the segment half-length.
     */
    public float diagonalLengthInto(Vector3 out) {
        out.set(this.maxX - this.minX, this.maxY - this.minY, this.maxZ - this.minZ);
        return out.normalize();
    }

    public final float diagonalLength() {
        return Vector3.length(this.maxX - this.minX, this.maxY - this.minY, this.maxZ - this.minZ);
    }

    /**
     * Returns the squared distance, not its root, from the ray to the box's diagonal segment:
     * center ± halfLen along the unit diagonal. Example: a box from (0,0,0) to (2,2,2) gives
     * center (1,1,1) and halfLen about 1.732, so the segment spans both corners.
     */
    public float distanceTo(Ray3D ray) {
        Vector3 halfDiag = scratchD;
        float halfLen = diagonalLengthInto(halfDiag) * 0.5f;
        Vector3 vOrig = scratchA;
        vOrig.set(ray.originX, ray.originY, ray.originZ);
        Vector3 vDir = scratchB;
        ray.normalizeDirection(vDir);
        Vector3 vCenter = scratchC;
        getCenter(vCenter);
        return segmentDistanceSq(vOrig, vDir, vCenter, halfDiag, halfLen);
    }

    public void copyFrom(AxisBox other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.minZ = other.minZ;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.maxZ = other.maxZ;
    }
}
