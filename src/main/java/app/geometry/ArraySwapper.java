/*
 * Base for sorters over a packed float array of points: swap exchanges the two or three leading
 * floats of points i and j, while subclasses supply compare.
 */
package app.geometry;

import app.util.IntComparator;
import app.sort.Swapper;

// Swaps x/y (and z if present) entries in a packed float array.
abstract class ArraySwapper implements Swapper, IntComparator {
    private int stride;
    private int pointSize;
    private int componentCount;
    private float[] data;

    @Override
    public void swap(int i, int j) {
        int base = stride;
        int size = pointSize;
        // Point index maps to float offset pointSize * (stride + index); with stride 2 and
        // pointSize 3, index 1 starts at 9.
        int posA = size * (i + base);
        int posB = size * (base + j);

        // More than three components leaves the data untouched.
        if (componentCount > 3) return;

        float tmp;

        tmp = data[posA + 0]; data[posA + 0] = data[posB + 0]; data[posB + 0] = tmp;
        tmp = data[posA + 1]; data[posA + 1] = data[posB + 1]; data[posB + 1] = tmp;

        if (componentCount == 3) {
            tmp = data[posA + 2]; data[posA + 2] = data[posB + 2]; data[posB + 2] = tmp;
        }
    }
}
