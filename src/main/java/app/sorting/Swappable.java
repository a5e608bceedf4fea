/*
 * IndexSorter calls swap with neighbouring positions (j - 1, j), right after swapping the keys
 * themselves.
 */
package app.sorting;

/**
 * Receives the swaps made while sorting, so parallel data can follow the sorted keys.
 */
public interface Swappable {

    void swap(int i1, int i2);
}
