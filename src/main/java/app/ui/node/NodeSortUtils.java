/*
 * Keeps shared static sorters; sortChildren and sortNodes sort a node array in place with
 * IndexSort through the shared indexSorter.
 */
package app.ui.node;

import app.collection.EntityList;
import app.core.SortHelper;
import app.sort.IndexSort;
import app.util.FilteredBuffer;

public abstract class NodeSortUtils {

    public static final FilteredBuffer defaultSorter = new FilteredBuffer();
    public static final SortHelper fallbackSorter = new SortHelper();
    public static final NodeIndexSorter indexSorter = new NodeIndexSorter();
    public static final FloatValueSorter valueSorter = new FloatValueSorter();

    public static final void sortChildren(int count, EntityList list, int offset, int length) {
        // The list's item array must be a Node array, or the cast throws ClassCastException.
        sortNodes(count, (Node[]) list.getItems(), offset, length);
    }

    public static final void sortNodes(int count, Node[] nodes, int offset, int length) {
        NodeArraySorter sorter = indexSorter;
        // The shared sorter keeps this array until the next call replaces it.
        sorter.setNodes(nodes);
        IndexSort.sort(count, sorter, offset, length);
    }
}
