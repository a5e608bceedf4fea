package app.sort;

import app.util.IntComparator;

/**
 * Something sorted in place by index: compare tells the order of two entries (0 equal, 1 less,
 * 2 greater) and swap exchanges them.
 */
public interface SortTarget extends Swapper, IntComparator {
}
