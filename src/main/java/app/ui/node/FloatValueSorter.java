/*
 * Sorts a node array together with a parallel float array: swap moves both, and compare orders by
 * the floats.
 */
package app.ui.node;

import app.util.ComparisonUtil;

public class FloatValueSorter extends NodeArraySorter {
    private float[] values;
    private boolean reversed;

    @Override
    public void swap(int i, int j) {
        super.swap(i, j);
        float k = values[i];
        values[i] = values[j];
        values[j] = k;
    }

    @Override
    public int compare(int i, int j) {
        if (reversed) {
            return ComparisonUtil.compareFloats(values[i], values[j]);
        }
        // The arguments are swapped unless reversed is set, so reversed flips the order.
        return ComparisonUtil.compareFloats(values[j], values[i]);
    }
}
