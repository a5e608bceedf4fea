/*
 * Sorts points by a parallel float key array: compare orders the keys, and swap moves both the
 * packed point data and the keys, so they stay aligned.
 */
package app.geometry;

import app.util.ComparisonUtil;

class FloatSwapper extends ArraySwapper {
    private float[] values;

    public FloatSwapper() { super(); }

    @Override
    public int compare(int i, int j) {
        return ComparisonUtil.compareFloats(values[i], values[j]);
    }

    @Override
    public void swap(int i, int j) {
        super.swap(i, j);
        float tmp = values[i];
        values[i] = values[j];
        values[j] = tmp;
    }
}
