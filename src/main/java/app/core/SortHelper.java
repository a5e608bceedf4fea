package app.core;

/**
 * The sorter NodeSortUtils keeps for lists that need no ordering of their own.
 */
public class SortHelper {
}
