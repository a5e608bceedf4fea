/*
 * Compares two nodes of the shared array with ObjectOrder.compare.
 */
package app.ui.node;

import app.core.ObjectOrder;

public class NodeIndexSorter extends NodeArraySorter {

    @Override
    public final int compare(int i, int j) {
        return ObjectOrder.compare(nodes[i], nodes[j]);
    }
}
