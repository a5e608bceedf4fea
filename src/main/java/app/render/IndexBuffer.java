/*
 * Holds a growing list of shorts paired with group numbers in a parallel int array, plus two
 * transforms. appendEntries adds runs of consecutive indices and marks the buffer dirty.
 * flushIfDirty then sorts once through IndexSorter, passing this buffer as the Swappable so the
 * sorter can reorder the group array through swap.
 */
package app.render;

import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.util.CopyUtil;

import app.util.ArrayUtil;

import app.sorting.IndexSorter;
import app.sorting.Swappable;

public class IndexBuffer implements Swappable {
    private short[] indices;
    private int[] order;
    private boolean dirty;
    BaseTransform primaryMatrix;
    BaseTransform secondaryMatrix;

    public IndexBuffer() {
        primaryMatrix = new Matrix4();
        secondaryMatrix = new Matrix4();
    }

    /**
     * Copies both transforms when present and both arrays. It also copies the dirty state, so a
     * pending sort carries over to the copy.
     */
    public IndexBuffer(IndexBuffer copy) {
        primaryMatrix = (BaseTransform) CopyUtil.copyOrNull(copy.primaryMatrix);
        secondaryMatrix = (BaseTransform) CopyUtil.copyOrNull(copy.secondaryMatrix);
        indices = ArrayUtil.copyShorts(copy.indices, indices);
        order = ArrayUtil.copyInts(copy.order, order);
        dirty = copy.dirty;
    }

    public static IndexBuffer copyOf(IndexBuffer buffer) {
        return buffer != null ? new IndexBuffer(buffer) : null;
    }

    @Override
    public final void swap(int i1, int i2) {
        // Swaps only the group array; the index array is left to the sorter.
        int temp = order[i2];
        order[i2] = order[i1];
        order[i1] = temp;
    }

    /**
     * Grows both arrays by count and fills the new slots. Example: three entries exist and we call
     * appendEntries(2, 10, 2). Both arrays now hold five entries: indices[3]=10 and indices[4]=11,
     * and order[3] and order[4] are 2. Values past the short range wrap when cast.
     */
    public void appendEntries(int groupIdx, int startIdx, int count) {
        int offset = 0;
        if (indices == null) {
            indices = new short[count];
            order = new int[count];
        } else {
            offset = indices.length;

            short[] extendedIndices = new short[offset + count];
            indices = (short[]) ArrayUtil.copyRange(indices, 0, extendedIndices, 0, offset);

            int[] extendedOrder = new int[offset + count];
            order = (int[]) ArrayUtil.copyRange(order, 0, extendedOrder, 0, offset);
        }

        for (int i = 0; i < count; i++) {
            indices[offset + i] = (short) (startIdx + i);
            order[offset + i] = groupIdx;
        }

        dirty = true;
    }

    public final BaseTransform getPrimaryMatrix() {
        return primaryMatrix;
    }

    public final short[] getIndices() {
        return indices;
    }

    public final int[] getOrder() {
        return order;
    }

    /**
     * Only appendEntries sets dirty, so when a sort runs the index array is never null.
     */
    public void flushIfDirty() {
        if (dirty) {
            IndexSorter.sort(indices, indices.length, this);
            dirty = false;
        }
    }

    public void appendToPrimary(BaseTransform t) {
        primaryMatrix.applyTransform(t);
    }
}
