/*
 * Scans an EntityList from an index, casting entries to Node and skipping nulls; unlike
 * KeyedLists, it needs a non-null list and name.
 */
package n3;

import app.collection.EntityList;
import app.ui.node.Node;

/**
 * Finds nodes by name.
 */
public class NodeLookup {

    /** Returns the first node at or after index from with the name, or null. */
    public static Node find(EntityList nodes, String name, int from) {
        for (int i = from, count = nodes.size(); i < count; i++) {
            Node node = (Node)nodes.get(i);
            if ((node != null) && name.equals(node.getName())) {
                return node;
            }
        }
        return null;
    }
}
