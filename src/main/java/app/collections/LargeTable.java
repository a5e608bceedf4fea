/*
 * Keeps rows of stride floats back to back in one float array, with count holding the number of
 * floats in use rather than rows. The element-position methods (insert, add, set, getValue) work
 * on raw floats and are how rows get filled. The row methods compute row * stride + column on the
 * same array. Only insert grows the array, through ensureCapacity.
 */
package app.collections;

/**
 * A growable table of floats in rows of a fixed stride, stored in one array.
 */
public class LargeTable {

    private float[] values;
    private int count;
    private final int growth;
    private final int stride;

    public LargeTable(int capacity, int growth) {
        this(capacity, growth, 1);
    }

    public LargeTable(int capacity, int growth, int stride) {
        this.values = new float[capacity];
        this.growth = growth;
        this.stride = stride;
    }

    public int getStride() {
        return stride;
    }

    /** The number of rows. */
    public int size() {
        // Integer division, so a partly filled row is not counted: count 7 with stride 3 gives 2.
        return count / stride;
    }

    public void clear() {
        // Keeps the array and its old contents; later inserts overwrite them.
        count = 0;
    }

    public float get(int row, int column) {
        return values[row * stride + column];
    }

    public float valueAt(int row, int column) {
        return get(row, column);
    }

    /** Sets the first value of a row. */
    public void setValue(float value, int row) {
        values[row * stride] = value;
    }

    public void swapEntries(int rowA, int rowB) {
        for (int i = 0; i < stride; i++) {
            float a = values[rowA * stride + i];
            values[rowA * stride + i] = values[rowB * stride + i];
            values[rowB * stride + i] = a;
        }
    }

    /** The float at an element position. */
    public float getValue(int position) {
        return values[position];
    }

    /** Overwrites len floats at element position pos with src[off..]. */
    public void set(float[] src, int off, int len, int pos) {
        System.arraycopy(src, off, values, pos, len);
    }

    /** Inserts len floats at element position pos, moving the rest up. */
    public void insert(float[] src, int off, int len, int pos) {
        ensureCapacity(count + len);
        // Shifts the tail up first so the source floats do not overwrite it; System.arraycopy
        // copies overlapping ranges as if through a temporary copy.
        System.arraycopy(values, pos, values, pos + len, count - pos);
        System.arraycopy(src, off, values, pos, len);
        count += len;
    }

    public void add(float[] src, int off, int len) {
        insert(src, off, len, count);
    }

    private void ensureCapacity(int capacity) {
        if (capacity <= values.length) return;
        // Grows by at least growth floats (and by at least 1), or to the needed size if that is
        // larger: length 4, growth 0 and a need of 5 give 5.
        float[] larger = new float[Math.max(capacity, values.length + Math.max(growth, 1))];
        System.arraycopy(values, 0, larger, 0, count);
        values = larger;
    }
}
