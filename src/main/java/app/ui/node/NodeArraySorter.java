/*
 * Base sort target over a node array set by setNodes; subclasses add compare.
 */
package app.ui.node;

import app.sort.SortTarget;

public abstract class NodeArraySorter implements SortTarget {
    protected Node[] nodes;

    @Override
    public void swap(int i, int j) {
        Node k = nodes[i];
        nodes[i] = nodes[j];
        nodes[j] = k;
    }

    public void setNodes(Node[] nodes) {
        this.nodes = nodes;
    }
}
