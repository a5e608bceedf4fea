/*
 * Copies arrays element by element, writing each element's own copy into the destination at the
 * matching offset.
 */
package app.util;

public abstract class CopyUtil {

    public static Copyable[] copyRange(Copyable[] source, int start, Copyable[] dest, int destStart, int count) {
        final int last = start + count;
        while (start < last) {
            Copyable obj = source[start++];
            // Null source slots become null, and no bounds are checked, so start + count must fit
            // both arrays.
            if (obj != null) dest[destStart++] = (Copyable)obj.copy();
            else dest[destStart++] = null;
        }
        return dest;
    }

    public static Copyable[] copyAll(Copyable[] source, Copyable[] dest) {
        return copyRange(source, 0, dest, 0, source.length);
    }

    public static Object[] copyObjectRange(Object[] source, int start, Object[] dest, int destStart, int count) {
        final int last = start + count;
        while (start < last) {
            Object obj = source[start++];
            // Any element that is not Copyable, non-null ones included, is written as null.
            if (obj instanceof Copyable) dest[destStart++] = ((Copyable)obj).copy();
            else dest[destStart++] = null;
        }
        return dest;
    }

    public static Object copyOrNull(Copyable value) {
        return (value == null ? null : value.copy());
    }
}
