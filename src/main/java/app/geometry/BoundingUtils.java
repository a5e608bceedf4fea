/*
 * Static helpers for bounding-shape work. createShape is a factory keyed by shape kind and
 * dimension. Lookup tables turn a small index into per-kind feature counts or into its paired
 * index. separationDistance projects two shapes onto a list of axes and measures how far they
 * overlap. It relies on Projector.project filling a [min, max] interval, and expandRange, which
 * CubeKDop uses, grows such an interval.
 */
package app.geometry;

import app.math.MathUtil;
import app.texture.Texture;
import app.ui.placeholder.PlaceholderContext;
import app.vecmath.Vector3;

public class BoundingUtils {
    static final PlaceholderContext defaultMatrix = MathUtil.DEFAULT_CONTEXT;
    static final Texture defaultBuffer = MathUtil.getProvider();
    /**
     * Shared interval buffer that both projections in separationDistance write into, one after the
     * other.
     */
    private static final float[] scratchAxis = new float[3];

    /**
     * Only dimension 4 yields a shape: kinds 0 and 1 give Sphere3D and BoundingBox, and kinds 3
     * and 4 both give FrustumShape. Any other kind or dimension returns null, so callers must
     * check.
     */
    public static Shape createShape(int shapeKind, int dimension) {
        switch (shapeKind) {
            case 0:
                if (dimension == 4) {
                    return new Sphere3D();
                }
                break;
            case 1:
                if (dimension == 4) {
                    return new BoundingBox();
                }
                break;
            case 3:
                if (dimension == 4) {
                    return new FrustumShape();
                }
                break;
            case 4:
                if (dimension == 4) {
                    return new FrustumShape();
                }
                break;
        }
        return null;
    }

    /**
     * Kind 0 uses axisCount, kind 1 uses edgeCount, and every other kind uses faceCount; each
     * gives 0, 1 or 2 for the concavity index.
     */
    public static final int countFeatures(int shapeKind, int concavity) {
        if (shapeKind == 0) {
            return axisCount(concavity);
        }
        if (shapeKind == 1) {
            return edgeCount(concavity);
        }
        return faceCount(concavity);
    }

    /**
     * Pairs the indices 0 through 19, so applying it twice returns the input (1↔6, 8↔17, and 0↔7
     * through the default). Any value outside 1..19 maps to 7.
     */
    public static int remapIndex(int i) {
        switch (i) {
            case 1:
                return 6;
            case 2:
                return 5;
            case 3:
                return 4;
            case 4:
                return 3;
            case 5:
                return 2;
            case 6:
                return 1;
            case 7:
                return 0;
            case 8:
                return 17;
            case 9:
                return 16;
            case 10:
                return 19;
            case 11:
                return 18;
            case 12:
                return 15;
            case 13:
                return 14;
            case 14:
                return 13;
            case 15:
                return 12;
            case 16:
                return 9;
            case 17:
                return 8;
            case 18:
                return 11;
            case 19:
                return 10;
            default:
                // The default covers 0 as well as out-of-range input.
                return 7;
        }
    }

    public static final int axisCount(int i) {
        switch (i) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 13:
            case 15:
            case 17:
                return 2;
            case 10:
            case 11:
            case 18:
            case 19:
                return 1;
            default:
                return 0;
        }
    }

    public static final int edgeCount(int i) {
        switch (i) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 11:
            case 14:
            case 15:
            case 19:
                return 2;
            case 8:
            case 9:
            case 16:
            case 17:
                return 1;
            default:
                return 0;
        }
    }

    public static final int faceCount(int i) {
        // Indices 4-7 skip the switch and return 2, and 16-19 reach the same return through the
        // break; 12-15 give 1 and all others give 0. Example: faceCount(17) breaks out of the
        // switch and returns 2.
        if (i != 4 && i != 5 && i != 6 && i != 7) {
            switch (i) {
                case 12:
                case 13:
                case 14:
                case 15:
                    return 1;
                case 16:
                case 17:
                case 18:
                case 19:
                    break;
                default:
                    return 0;
            }
        }
        return 2;
    }

    /**
     * Projects both shapes onto each axis read from gather3f, step floats per axis with z = 0 when
     * step is 2. Returns the smallest overlap depth among the axes, or 0 as soon as one axis
     * separates the intervals. When result is not null it receives the axis with the smallest
     * overlap; with count 0 the method returns Float.MAX_VALUE.
     */
    public static float separationDistance(Projector first, float[] gather3f, int count, int step, Projector second, Vector3 result) {
        int fcount = count * step;
        float best = Float.MAX_VALUE;
        float[] interval = scratchAxis;
        int j = 0;
        while (j < fcount) {
            int k = j + 1;
            float x = gather3f[j];
            int j2 = k + 1;
            float y = gather3f[k];
            float z = 0.0f;
            if (step != 2) {
                z = gather3f[j2];
                j2++;
            }
            first.project(x, y, z, interval);
            float a0 = interval[0];
            float a1 = interval[1];
            second.project(x, y, z, interval);
            float b0 = interval[0];
            float b1 = interval[1];
            // n0 and n1 are the gaps between the two intervals on either side; a positive gap
            // means the axis separates them.
            float n0 = a0 - b1;
            float n1 = b0 - a1;
            if (n0 > 0.0f || n1 > 0.0f) {
                return 0.0f;
            }
            // With both gaps negative, the overlap is the smaller of b1 - a0 and a1 - b0. Example:
            // a = [0, 3] and b = [2, 5] give n0 = -5, n1 = -1 and size 1.
            float size = (n0 < 0.0f && n1 < 0.0f) ? -Math.max(n0, n1) : n0 < 0.0f ? -n0 : -n1;
            if (size < best) {
                if (result != null) {
                    result.x = x;
                    result.y = y;
                    result.z = z;
                }
                best = size;
            }
            j = j2;
        }
        return best;
    }

    /**
     * range[0] holds the running minimum and range[1] the running maximum; starting from
     * [MAX_VALUE, -MAX_VALUE], the first value sets both ends.
     */
    public static void expandRange(float[] range, float v) {
        if (v < range[0]) {
            range[0] = v;
        }
        if (v > range[1]) {
            range[1] = v;
        }
    }
}
