/*
 * Exchanges entries i and j; IndexSort only ever passes neighbouring indices.
 */
package app.sort;

/**
 * Swaps two entries of an indexed collection, for sorting in place.
 */
public interface Swapper {
    void swap(int i, int j);
}
