package app.util;

import java.lang.reflect.Array;

/**
 * Static helpers for copying, filling and summing arrays of any element type.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * Copies src into reuse when it has the same length, else into a new array; null gives null.
     */
    public static float[] copyArray(float[] src, float[] reuse) {
        if (src == null) return null;
        float[] out = (reuse != null && reuse.length == src.length) ? reuse : new float[src.length];
        System.arraycopy(src, 0, out, 0, src.length);
        return out;
    }

    /**
     * A copy of any array (null gives null), to be cast to its type.
     */
    public static Object copyOf(Object array) {
        if (array == null) return null;
        int length = Array.getLength(array);
        Object out = Array.newInstance(array.getClass().getComponentType(), length);
        System.arraycopy(array, 0, out, 0, length);
        return out;
    }

    /** The length of any array. */
    public static int length(Object array) {
        return Array.getLength(array);
    }

    /**
     * Copies src into the start of dst, which must be at least as long, and returns dst.
     */
    public static Object copyInto(Object[] src, Object[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    public static void negateRange(float[] values, int start, int count) {
        for (int i = start; i < start + count; i++) values[i] = -values[i];
    }

    public static float sum(float[] values, int start, int count) {
        float total = 0f;
        for (int i = start; i < start + count; i++) total += values[i];
        return total;
    }
}
