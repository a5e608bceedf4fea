/*
 * Static helpers for blending, easing, clamping, wrapping, weighted random picks and angle
 * remapping. Inverse trig, pow and bit conversions are forwarded to a replaceable SoftMath backend
 * kept in shared static state. The static initializer installs a default backend, so these calls
 * work from first use of the class. One shared Random drives every random method; setSeed and
 * resetRandom rebuild it from the stored seed, so reseeding replays the same sequence. A texture
 * provider is also held statically and created on first request.
 */
package app.math;

import java.util.Random;

import app.ui.placeholder.PlaceholderContext;
import app.ui.placeholder.PlaceholderNode;
import app.util.ArrayUtil;
import graphics.Game;
import app.texture.Texture;
import app.quaternion.QuaternionUtil;

public abstract class MathUtil {
    /**
     * The 1 sits in the last slot. Public arrays are mutable, and setIdentityAxisAngle copies from
     * this one, so writing into it changes every later reset.
     */
    public static final float[] IDENTITY_QUAT = {0.0f, 0.0f, 0.0f, 1.0f};
    public static final float[] ZERO_VECTOR3 = {0.0f, 0.0f, 0.0f};
    private static SoftMath knownMathUtil;
    private static Texture knownTextureProvider;
    private static final String[] NAMES = {"ORDER_ROW_MAJOR", "ORDER_COLUMN_MAJOR"};
    /**
     * Kept so resetRandom can rebuild the generator and restart the same sequence.
     */
    private static int seed = 0;
    private static Random random;
    public static final PlaceholderContext DEFAULT_CONTEXT = PlaceholderNode.getInstance();

    static {
        // Seeds from the clock truncated to int. The backend must be in place before any forwarded
        // trig, pow or bit call.
        setSeed((int) System.currentTimeMillis());
        resetRandom();
        setBackend(new SoftMath());
    }

    /**
     * Maps 0 to 4, 1 to 3, 2 to 4 and 3 to 1; any other mode gives 0. Only mode 2 differs from
     * blendModeB.
     */
    public static int blendModeA(int mode) {
        if (mode == 0) {
            return 4;
        }
        if (mode == 1) {
            return 3;
        }
        if (mode == 2) {
            return 4;
        }
        return mode == 3 ? 1 : 0;
    }

    /**
     * Same table as blendModeA, except that mode 2 gives 1.
     */
    public static int blendModeB(int mode) {
        if (mode == 0) {
            return 4;
        }
        if (mode == 1) {
            return 3;
        }
        if (mode == 2) {
            return 1;
        }
        return mode == 3 ? 1 : 0;
    }

    /**
     * Writes count components, blended from A toward B by weight b, into dest. Modes 3 and 4 first
     * pass b through easeWeight. A weight of exactly 1 copies B, and a weight of exactly 0 (or
     * mode 5) copies A, both without arithmetic. Modes 2 and 4 treat four components as a
     * quaternion and pass them to QuaternionUtil.interpolate, ignoring count.
     */
    public static void blendVector(int a, int count, float b, float[] componentA, int indexA, float[] componentB, int indexB, float[] dest, int indexDest) {
        if (a == 3 || a == 4) {
            b = easeWeight(b);
        }
        if (b == 1.0f) {
            System.arraycopy(componentB, indexB, dest, indexDest, count);
            return;
        }
        if (b == 0.0f || a == 5) {
            System.arraycopy(componentA, indexA, dest, indexDest, count);
            return;
        }
        float t2 = 1.0f - b;
        if (a == 2 || a == 4) {
            QuaternionUtil.interpolate(dest, indexDest, componentA[indexA + 0], componentA[indexA + 1], componentA[indexA + 2], componentA[indexA + 3], componentB[indexB + 0], componentB[indexB + 1], componentB[indexB + 2], componentB[indexB + 3], b);
            return;
        }
        // Linear blend per component: with b = 0.25, A = 4 and B = 8, the result is 4·0.75 +
        // 8·0.25 = 5.
        for (int i = 0; i < count; i++) {
            dest[indexDest] = (componentA[indexA] * t2) + (componentB[indexB] * b);
            indexA++;
            indexB++;
            indexDest++;
        }
    }

    public static double acos(double d) {
        return knownMathUtil.acos(d);
    }

    /**
     * Maps 1 to 0, 2 to -1 and 3 to 0; any other value gives 1.
     */
    public static int angle(int i) {
        if (i == 1) {
            return 0;
        }
        if (i == 2) {
            return -1;
        }
        return i == 3 ? 0 : 1;
    }

    /**
     * Finds which of i evenly spaced samples from f2 to f3 sits at or below f. Outside the range
     * it returns -1, unless z is set: then it gives 0 below the range and i - 1 above it. Inside
     * the range it divides by the step (f3 - f2)/(i - 1) and truncates. The 1e-5 nudge stops a
     * value exactly on a sample from rounding down to the previous index. Example: f2 = 0, f3 =
     * 10, i = 11, f = 3 gives 3.
     */
    public static int index(float f, float f2, float f3, int i, boolean z) {
        if (f < f2) {
            return z ? 0 : -1;
        }
        if (f > f3) {
            return z ? i - 1 : -1;
        }
        return (int) ((f + 1.0E-5f - f2) / ((f3 - f2) / (i - 1)));
    }

    // Leaves the blend weight unchanged.
    private static float easeWeight(float f) {
        return f;
    }

    public static int nextIntegerUniform(float[] fArr) {
        // Uses the sum of the whole array as the total weight.
        return nextIntegerUniform(fArr, ArrayUtil.sum(fArr, 0, fArr.length));
    }

    // Picks an index with a probability proportional to its weight; f is the total weight.
    public static int nextIntegerUniform(float[] fArr, float f) {
        int length = fArr.length;
        // Scales a [0,1) draw by the total and walks the running sum until it reaches the draw.
        // Example: weights {1, 3}, total 4, draw 0.5 gives 2.0, which is past 1 but within 4, so
        // index 1. A draw equal to a running sum picks the lower index.
        float nextFloatUniform = nextFloatUniform() * f;
        int i = 0;
        f = 0.0f;
        while (i < length) {
            float f2 = f + fArr[i];
            if (nextFloatUniform > f2) {
                i++;
                f = f2;
            } else {
                return i;
            }
        }
        // Reached only when the draw exceeds every running sum, for example when the given total
        // is larger than the array's sum.
        return length - 1;
    }

    /**
     * Maps the [0,1) draw to [-1,1).
     */
    public static float nextSignedFloat() {
        return (nextFloatUniform() * 2.0f) - 1.0f;
    }

    public static final float absoluteMax(float one, float two, float three) {
        one = Math.abs(one);
        two = Math.abs(two);
        three = Math.abs(three);
        if (one > two) {
            return one > three ? one : three;
        } else {
            return two > three ? two : three;
        }
    }

    /**
     * On ties the later index wins, so (5, 5, 1) gives 1.
     */
    public static final int indexOfLargest(float one, float two, float three) {
        if (one > two) {
            return one > three ? 0 : 2;
        }
        return two > three ? 1 : 2;
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    public static float clampFloat(float value, float lowerBound, float upperBound) {
        if (value < lowerBound) {
            return lowerBound;
        }
        return value > upperBound ? upperBound : value;
    }

    public static int clampInt(int value, int lowerBound, int upperBound) {
        if (value < lowerBound) {
            return lowerBound;
        }
        return value > upperBound ? upperBound : value;
    }

    // Scales linearly up to limit, then blends the fraction towards 1 for the rest of vex.
    public static float makeFraction(float inputValue, float targetValue, float step, float limit, float vex) {
        float scaled = 0.0f;
        if (vex != 0.0f) {
            // fraction is where step lies between inputValue and targetValue. Up to limit, that
            // share is scaled by vex/limit. Past limit it blends from fraction toward 1, reaching
            // targetValue at vex = 1. Example: input 0, target 10, step 4, limit 0.5. A vex of
            // 0.25 gives 0.2, so 2; a vex of 0.75 gives lerp(0.4, 1, 0.5) = 0.7, so 7. A vex of 0
            // returns inputValue.
            float fraction = (step - inputValue) / (targetValue - inputValue);
            scaled = vex <= limit ? vex / limit * fraction : lerp(fraction, 1.0f, (vex - limit) / (1.0f - limit));
        }
        return inputValue + scaled * (targetValue - inputValue);
    }

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * Computes in float and truncates toward zero, so lerp(0, 3, 0.5f) gives 1.
     */
    public static int lerp(int from, int to, float t) {
        return (int) (from + (to - from) * t);
    }

    /**
     * 1.5707964 is pi/2 in float. Over t from 0 to 1 the motion starts fast and eases into to.
     */
    public static float interpolateSineOut(float from, float to, float t) {
        return from + (float) Math.sin(t * 1.5707964f) * (to - from);
    }

    /**
     * Mirror of interpolateSineOut: it gives to at t = 0 and from at t = 1.
     */
    public static float interpolateSineOutReversed(float from, float to, float t) {
        return from + (float) Math.sin((1.0f - t) * 1.5707964f) * (to - from);
    }

    public static float interpolateCosine(float from, float to, float t) {
        // (cos(pi·t) - 1) runs from 0 to -2; multiplied by -(to - from)/2 it runs from 0 to (to -
        // from). The curve eases in and out, and t = 0.5 gives the midpoint.
        return from + ((float) Math.cos(t * 3.1415927f) - 1.0f) * (-(to - from) / 2.0f);
    }

    public static boolean isFirstComponentZero(float[] values) {
        return values[0] == 0.0f;
    }

    public static double longBitsToDouble(long l) {
        return knownMathUtil.longBitsToDouble(l);
    }

    public static float roundTiesUpward(float v) {
        // Halves round away from zero: 2.5 gives 3 and -2.5 gives -3.
        return v < 0.0f ? (float) Math.ceil(v - 0.5f) : (float) Math.floor(v + 0.5f);
    }

    /**
     * Affects every forwarded trig, pow and bit call for all callers.
     */
    public static void setBackend(SoftMath math) {
        knownMathUtil = math;
    }

    public static void setProvider(Texture provider) {
        knownTextureProvider = provider;
    }

    public static void resetRandom() {
        random = new Random(seed);
    }

    /**
     * Overwrites only the first four slots of dest.
     */
    public static void setIdentityAxisAngle(float[] dest) {
        System.arraycopy(IDENTITY_QUAT, 0, dest, 0, 4);
    }

    public static float nextFloatUniform() {
        return random.nextFloat();
    }

    public static int nextIntUniform(int bound) {
        return random.nextInt(bound);
    }

    public static void setSeed(int i) {
        seed = i;
        resetRandom();
    }

    /**
     * Maps value into [lowerBoundary, upperBoundary). A zero-width range collapses every value to
     * lowerBoundary.
     */
    public static float wrapFloat(float value, float lowerBoundary, float upperBoundary) {
        float range = upperBoundary - lowerBoundary;
        if (range == 0.0f) {
            return lowerBoundary;
        }
        if (value < lowerBoundary) {
            // Example with range [0, 360) and value -30: the distance 30 is taken modulo 360, and
            // the result is 360 - 30 = 330.
            value = (lowerBoundary - value) % range;
            // A distance that is an exact multiple lands on lowerBoundary, so the upper end stays
            // excluded.
            if (value != 0.0f) {
                return (range + lowerBoundary) - value;
            }
            return lowerBoundary;
        } else if (value >= upperBoundary) {
            // Example: 370 in [0, 360) gives 10 % 360 + 0 = 10.
            return ((value - upperBoundary) % range) + lowerBoundary;
        }
        return value;
    }

    public static int wrapInt(int value, int lowerBoundary, int upperBoundary) {
        int range = upperBoundary - lowerBoundary;
        if (value < lowerBoundary) {
            // Adds the fewest whole ranges that lift value to at least lowerBoundary. Example: -1
            // in [0, 10) adds ((0 + 1 - 1)/10 + 1)·10 = 10, giving 9.
            return value + (((lowerBoundary - value - 1) / range + 1) * range);
        }
        return value >= upperBoundary ? ((value - upperBoundary) % range) + lowerBoundary : value;
    }

    public static double asin(double d) {
        return knownMathUtil.asin(d);
    }

    public static double atan2(double d, double d2) {
        return knownMathUtil.atan2(d, d2);
    }

    public static double atan(double d) {
        return knownMathUtil.atan(d);
    }

    /**
     * If setProvider was never called, a Game is created on the first call and kept for later
     * calls.
     */
    public static Texture getProvider() {
        if (knownTextureProvider == null) {
            knownTextureProvider = new Game();
        }
        return knownTextureProvider;
    }

    /**
     * Maps 1 to 1 and 3 to -1; any other value gives 0.
     */
    public static int edgeSign(int i) {
        switch (i) {
            case 1:
                return 1;
            case 3:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * Computes 2·atan(tanMax·tan(i/2)) through the backend atan. shrinkAngle divides by tanMax
     * instead, so the two undo each other for i within (-pi, pi).
     */
    public static float stretchAngle(float i, float tanMax) {
        return (float) atan(tanMax * Math.tan(0.5f * i)) * 2.0f;
    }

    public static float intBitsToFloat(int i) {
        return MathUtil.knownMathUtil.intBitsToFloat(i);
    }

    public static float shrinkAngle(float i, float tanMax) {
        return (float) atan(Math.tan(0.5f * i) / tanMax) * 2.0f;
    }

    /** The smallest power of two at least n (1 for n below 2). */
    public static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) p <<= 1;
        return p;
    }

    public static double pow(double v1, double v2) {
        return knownMathUtil.pow(v1, v2);
    }
}
