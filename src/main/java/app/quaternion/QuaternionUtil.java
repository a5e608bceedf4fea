/*
 * Provides static quaternion math on caller-owned float[4] arrays, writing results in place; only
 * createIdentity allocates. set builds an axis-angle rotation, multiply composes two rotations,
 * and interpolate blends two quaternions given as separate components into any offset of a larger
 * array. IDENTITY is a shared public array that setIdentity copies from, so it must not be written
 * to.
 */
package app.quaternion;

/**
 * Quaternions stored as float[4] in x, y, z, w order.
 */
public final class QuaternionUtil {

    public static final float[] IDENTITY = {0f, 0f, 0f, 1f};

    private QuaternionUtil() {
    }

    public static float[] createIdentity() {
        return new float[] {0f, 0f, 0f, 1f};
    }

    public static void setIdentity(float[] q) {
        System.arraycopy(IDENTITY, 0, q, 0, 4);
    }

    public static void copyTo(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 4);
    }

    /**
     * The rotation of angle degrees about the axis (x, y, z); a zero angle or axis gives identity.
     */
    public static void set(float[] q, float angle, float x, float y, float z) {
        // The axis need not be unit length, because dividing the sine by its length normalizes it.
        // That division is why a zero-length axis is turned away first. Example: 90 degrees about
        // (0, 0, 2) gives half = pi/4 and s = 0.7071/2, so q = (0, 0, 0.7071, 0.7071).
        float axisLength = (float) Math.sqrt(x * x + y * y + z * z);
        if (angle == 0f || axisLength == 0f) {
            setIdentity(q);
            return;
        }
        double half = Math.toRadians(angle) * 0.5;
        float s = (float) Math.sin(half) / axisLength;
        q[0] = x * s;
        q[1] = y * s;
        q[2] = z * s;
        q[3] = (float) Math.cos(half);
    }

    /** out = a * b; out may be a or b. */
    public static void multiply(float[] a, float[] b, float[] out) {
        // All four components go into locals before any write, which is what lets out be the same
        // array as a or b.
        float x = a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1];
        float y = a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0];
        float z = a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3];
        float w = a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2];
        out[0] = x;
        out[1] = y;
        out[2] = z;
        out[3] = w;
    }

    public static boolean isZero(float x, float y, float z, float w) {
        return x == 0f && y == 0f && z == 0f && w == 0f;
    }

    public static float length(float x, float y, float z, float w) {
        return (float) Math.sqrt(x * x + y * y + z * z + w * w);
    }

    /**
     * Writes the spherical interpolation from a to b at t into dest[index..index+3], taking the
     * shorter way round.
     */
    public static void interpolate(float[] dest, int index, float ax, float ay, float az, float aw,
                                   float bx, float by, float bz, float bw, float t) {
        float cos = ax * bx + ay * by + az * bz + aw * bw;
        // q and -q are the same rotation, so when the dot product is negative, b is flipped to
        // take the shorter arc.
        if (cos < 0f) {
            cos = -cos;
            bx = -bx;
            by = -by;
            bz = -bz;
            bw = -bw;
        }
        float wa;
        float wb;
        // For nearly parallel inputs the sine below would be close to zero, so plain linear
        // weights are used instead.
        if (cos > 0.9995f) {
            wa = 1f - t;
            wb = t;
        } else {
            double angle = Math.acos(cos);
            double sin = Math.sin(angle);
            wa = (float) (Math.sin((1.0 - t) * angle) / sin);
            wb = (float) (Math.sin(t * angle) / sin);
        }
        float x = wa * ax + wb * bx;
        float y = wa * ay + wb * by;
        float z = wa * az + wb * bz;
        float w = wa * aw + wb * bw;
        // Renormalizing undoes the shortening caused by the linear branch and by float rounding,
        // so the result is written as a unit quaternion.
        float length = length(x, y, z, w);
        dest[index] = x / length;
        dest[index + 1] = y / length;
        dest[index + 2] = z / length;
        dest[index + 3] = w / length;
    }
}
