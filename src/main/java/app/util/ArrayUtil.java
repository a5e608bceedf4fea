/*
 * Static array helpers that work on any array type through java.lang.reflect.Array and
 * System.arraycopy, so most methods take Object and the caller casts the result. Many public
 * methods are aliases that forward to one implementation, such as copyOf, copyArray, indexOf, fill
 * and convert. The vertex-type converters pass every element through a private read and write pair
 * that goes by way of double, so any source type can be written to any destination type. No helper
 * checks bounds itself; out-of-range offsets and counts fail inside arraycopy or at the array
 * access.
 */
package app.util;

import java.lang.reflect.Array;

import app.arrays.Converter;
import app.buffer.BufferPool;

/**
 * Static helpers for copying, filling, searching and converting arrays of any element type.
 * Vertex data type codes: 0 byte, 1 short, 128 and 129 their unsigned forms, 4 float, 66 16.16
 * fixed point in an int.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    // ---- lengths ----

    /** The length of any array. */
    public static int length(Object array) {
        // Array.getLength throws IllegalArgumentException when the object is not an array.
        return Array.getLength(array);
    }

    public static int lengthOf(Object array) {
        return Array.getLength(array);
    }

    public static int getLength(Object array) {
        return Array.getLength(array);
    }

    // ---- copies ----

    /**
     * A copy of any array (null gives null), to be cast to its type.
     */
    public static Object copyOf(Object array) {
        if (array == null) return null;
        int length = Array.getLength(array);
        // The new array has the source's component type, so a copy of an int[] is again an int[];
        // for object arrays the copy is shallow.
        Object out = Array.newInstance(array.getClass().getComponentType(), length);
        System.arraycopy(array, 0, out, 0, length);
        return out;
    }

    public static Object cloneArray(Object array) {
        return copyOf(array);
    }

    public static Object copy(Object array) {
        return copyOf(array);
    }

    public static Object copyArray(Object array) {
        return copyOf(array);
    }

    /**
     * Copies src into reuse when it is an array of the same type and length, else into a new
     * array; null gives null.
     */
    public static Object copyArray(Object src, Object reuse) {
        if (src == null) return null;
        int length = Array.getLength(src);
        // reuse must have the exact same runtime class and length. For example, a float[4] reuse
        // is filled for a float[4] source, but a float[3] reuse gives a new array, so callers must
        // use the returned array.
        if (reuse == null || reuse.getClass() != src.getClass() || Array.getLength(reuse) != length) {
            return copyOf(src);
        }
        System.arraycopy(src, 0, reuse, 0, length);
        return reuse;
    }

    public static float[] copyArray(float[] src, float[] reuse) {
        return (float[]) copyArray((Object) src, reuse);
    }

    public static float[] copyFloats(float[] src, float[] reuse) {
        return (float[]) copyArray((Object) src, reuse);
    }

    public static byte[] copyBytes(byte[] src, byte[] reuse) {
        return (byte[]) copyArray((Object) src, reuse);
    }

    public static short[] copyShorts(short[] src, short[] reuse) {
        return (short[]) copyArray((Object) src, reuse);
    }

    public static int[] copyInts(int[] src, int[] reuse) {
        return (int[]) copyArray((Object) src, reuse);
    }

    /** Copies src[offset..offset+count) into dst at the same places. */
    public static void copyFloats(float[] dst, float[] src, int offset, int count) {
        // Source and destination share the offset; for example, offset 2 and count 3 copy
        // src[2..4] into dst[2..4].
        System.arraycopy(src, offset, dst, offset, count);
    }

    public static void copyInts(int[] dst, int[] src, int offset, int count) {
        System.arraycopy(src, offset, dst, offset, count);
    }

    /**
     * Copies src into the start of dst, which must be at least as long, and returns dst.
     */
    public static Object copyInto(Object src, Object dst) {
        // dst must be at least as long as src or arraycopy throws; entries of dst past src's
        // length keep their values.
        System.arraycopy(src, 0, dst, 0, Array.getLength(src));
        return dst;
    }

    /** Copies as much of src as dst holds into dst and returns dst. */
    public static Object[] copy(Object[] src, Object[] dst) {
        // For example, a source of 5 and a destination of 3 copy 3 entries; with a longer dst, its
        // extra entries are left untouched.
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        return dst;
    }

    public static Object[] copyTo(Object[] src, Object[] dst) {
        return copy(src, dst);
    }

    public static Object[] toTypedArray(Object[] src, Object[] dst) {
        return copy(src, dst);
    }

    /** Fills dst with the first dst.length values of src and returns it. */
    public static int[] copyPrefix(int[] src, int[] dst) {
        // The length of dst decides the count, so src must be at least as long as dst.
        System.arraycopy(src, 0, dst, 0, dst.length);
        return dst;
    }

    public static Object copyRange(Object src, int srcOffset, Object dst, int dstOffset, int count) {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
        return dst;
    }

    /** Copies count entries of src from srcOffset into dst at dstOffset; returns count. */
    public static int copyArray(Object[] dst, int dstOffset, Object[] src, int srcOffset, int count) {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
        return count;
    }

    // ---- filling ----

    public static void fill(float[] values, float value, int offset, int count) {
        // The end index is offset + count, so a count of 0 writes nothing and a negative count
        // makes Arrays.fill throw IllegalArgumentException.
        java.util.Arrays.fill(values, offset, offset + count, value);
    }

    public static void fill(int[] values, int value, int offset, int count) {
        java.util.Arrays.fill(values, offset, offset + count, value);
    }

    public static void fillInts(int[] values, int value, int offset, int count) {
        fill(values, value, offset, count);
    }

    public static void fillBytes(byte[] values, byte value, int offset, int count) {
        java.util.Arrays.fill(values, offset, offset + count, value);
    }

    /** Writes count copies of pattern one after the other, starting at copy number offset. */
    public static void fillRepeated(byte[] dst, byte[] pattern, int offset, int count) {
        // Copy i starts at byte i * pattern.length. For example, a 4-byte pattern with offset 2
        // and count 3 fills bytes 8..19, so dst must hold (offset + count) * pattern.length bytes.
        for (int i = offset; i < offset + count; i++) {
            System.arraycopy(pattern, 0, dst, i * pattern.length, pattern.length);
        }
    }

    public static void scaleRange(float[] values, float scale, int offset, int count) {
        for (int i = offset; i < offset + count; i++) values[i] *= scale;
    }

    public static void negateRange(float[] values, int start, int count) {
        for (int i = start; i < start + count; i++) values[i] = -values[i];
    }

    /** Puts value at position, moving the following count entries one place up. */
    public static void setByte(byte[] values, int position, int count, byte value) {
        // arraycopy handles the overlap, and the entry at position + count is overwritten by the
        // shift. For example, [a,b,c,d] with position 1, count 2 and value x becomes [a,x,b,c].
        System.arraycopy(values, position, values, position + 1, count);
        values[position] = value;
    }

    public static void setInt(int[] values, int position, int count, int value) {
        System.arraycopy(values, position, values, position + 1, count);
        values[position] = value;
    }

    // ---- moving and removing ----

    /** Moves the entry at from to to, shifting the entries between by one place. */
    public static void move(Object[] values, int from, int to) {
        Object value = values[from];
        // Moving forward shifts the entries after from down one place; moving back shifts the
        // entries from to up one place. For example, [a,b,c,d] with move(0,2) gives [b,c,a,d], and
        // with move(3,1) gives [a,d,b,c].
        if (from < to) System.arraycopy(values, from + 1, values, from, to - from);
        else System.arraycopy(values, to, values, to + 1, from - to);
        values[to] = value;
    }

    /** Replaces each entry in [start, end) that is value with replacement. */
    public static void removeElement(Object[] values, Object value, Object replacement, int start, int end) {
        for (int i = start; i < end; i++) {
            // Matching is by identity (==), so an equal but distinct object is left in place.
            if (values[i] == value) values[i] = replacement;
        }
    }

    // ---- searching ----

    public static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            // Unlike removeElement, this uses equals, and a null value matches a null entry.
            if (value == null ? values[i] == null : value.equals(values[i])) return i;
        }
        return -1;
    }

    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }

    public static int indexOf(char[] values, char value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }

    public static int indexOfInt(int[] values, int value) {
        return indexOf(values, value);
    }

    public static int indexOfValue(int[] values, int value) {
        return indexOf(values, value);
    }

    /** The first index in [start, end) holding an entry, or -1. */
    public static int pickIndex(Object[] values, int start, int end) {
        for (int i = start; i < end; i++) {
            if (values[i] != null) return i;
        }
        return -1;
    }

    /** The value paired with key (values[i] for keys[i] == key), or -1. */
    public static int lookup(int[] keys, int key, int[] values) {
        int index = indexOf(keys, key);
        // -1 is returned both for a missing key and for a stored value of -1; values must reach
        // the index found in keys.
        return index == -1 ? -1 : values[index];
    }

    public static float sum(float[] values, int start, int count) {
        float total = 0f;
        // The float total adds in float precision; the int version below wraps silently on
        // overflow.
        for (int i = start; i < start + count; i++) total += values[i];
        return total;
    }

    public static int sum(int[] values, int start, int count) {
        int total = 0;
        for (int i = start; i < start + count; i++) total += values[i];
        return total;
    }

    // ---- converting between vertex data types ----

    private static double read(Object src, int type, int index) {
        // Signed codes sign-extend, 128 and 129 mask to 0..255 and 0..65535, and 66 divides by
        // 65536, so 98304 reads as 1.5; any unlisted code is read as a float[].
        switch (type) {
            case 0:
                return ((byte[]) src)[index];
            case 128:
                return ((byte[]) src)[index] & 0xFF;
            case 1:
                return ((short[]) src)[index];
            case 129:
                return ((short[]) src)[index] & 0xFFFF;
            case 66:
                return ((int[]) src)[index] / 65536.0;
            default:
                return ((float[]) src)[index];
        }
    }

    private static void write(Object dst, int type, int index, double value) {
        switch (type) {
            // Signed and unsigned codes store the same way: the value is rounded and then
            // narrowed. For example, 200 is stored as the byte that reads -56 with code 0 and 200
            // with code 128; values out of range wrap.
            case 0:
            case 128:
                ((byte[]) dst)[index] = (byte) Math.round(value);
                break;
            case 1:
            case 129:
                ((short[]) dst)[index] = (short) Math.round(value);
                break;
            // For example, 1.5 is stored as 98304.
            case 66:
                ((int[]) dst)[index] = (int) Math.round(value * 65536.0);
                break;
            // Narrowing to float may lose precision that the double held.
            default:
                ((float[]) dst)[index] = (float) value;
        }
    }

    /** Converts every value of src (srcType) into dst (dstType), as many as both hold. */
    public static void convertElements(Object src, int srcType, Object dst, int dstType, Converter converter) {
        // count is the shorter of the two lengths, so the extra entries of the longer array are
        // left alone.
        int count = Math.min(Array.getLength(src), Array.getLength(dst));
        for (int i = 0; i < count; i++) write(dst, dstType, i, read(src, srcType, i));
    }

    public static void convert(Object src, int srcType, Object dst, int dstType, BufferPool pool) {
        convertElements(src, srcType, dst, dstType, null);
    }

    /** A new array of the given type code holding values. */
    public static Object convert(int[] values, int type) {
        // Type 66 returns a plain clone, so the ints are kept as stored rather than scaled by
        // 65536 as write would do.
        if (type == 66) return values.clone();
        int n = values.length;
        // Any code other than 0, 128, 1, 129 and 66 gives a float[].
        Object out = type == 0 || type == 128 ? new byte[n] : type == 1 || type == 129 ? new short[n] : new float[n];
        for (int i = 0; i < n; i++) write(out, type, i, values[i]);
        return out;
    }

    public static Object convertArray(int[] values, int type) {
        return convert(values, type);
    }

    /** The bytes of src read unsigned, in reuse when it has the same length. */
    public static short[] toShortArray(byte[] src, short[] reuse) {
        // Each byte is read unsigned, so -1 becomes 255.
        short[] out = reuse != null && reuse.length == src.length ? reuse : new short[src.length];
        for (int i = 0; i < src.length; i++) out[i] = (short) (src[i] & 0xFF);
        return out;
    }

    public static void unpackShorts(short[] src, int srcOffset, float[] dst, int dstOffset, int count) {
        // Each short widens to float as a signed value.
        for (int i = 0; i < count; i++) dst[dstOffset + i] = src[srcOffset + i];
    }

    public static void unpackBytes(byte[] src, int srcOffset, float[] dst, int dstOffset, int count, Converter converter) {
        for (int i = 0; i < count; i++) dst[dstOffset + i] = src[srcOffset + i];
    }

    /**
     * Writes count values of src from srcOffset into dst (of dstType) from dstOffset, in order;
     * stride is the number of values per vertex.
     */
    public static void scatterFloats(float[] src, int srcOffset, int stride, Object dst, int dstOffset, int dstType,
                                     int count, BufferPool pool) {
        // Every value goes through write, so it is rounded for integer codes and multiplied by
        // 65536 for code 66.
        for (int i = 0; i < count; i++) write(dst, dstType, dstOffset + i, src[srcOffset + i]);
    }
}
