/*
 * Copies the list into an array, insertion-sorts that array by name or by type id and adds the
 * first n nodes to out. out is only appended to, never cleared, and the source list is not
 * reordered.
 */
package h5;

import app.collection.EntityList;
import app.scene3.SceneNode;

/**
 * Sorts scene node lists.
 */
public class ListSorter {
    /** The sort key that orders nodes by name; any other key orders them by type id. */
    public static final int KEY_NAME = 13;

    /**
     * Adds to out the first count nodes of source (all of them when count is negative), sorted
     * by the key, ascending or descending; source is left as it was.
     */
    public static void apply(EntityList source, boolean ascending, int key, int count, EntityList out) {
        int size = source.size();
        SceneNode[] nodes = new SceneNode[size];
        source.copyInto(nodes);
        // A negative count, or one larger than the list, means the whole list: count 10 on 4 nodes
        // adds 4.
        int n = (count < 0 || count > size) ? size : count;
        // Insertion sort keeps nodes with equal keys in their order.
        for (int i = 1; i < size; i++) {
            SceneNode node = nodes[i];
            int j = i - 1;
            // The strict > 0 stops at equal keys, which keeps the sort stable; descending order
            // negates the comparison instead of reversing the list, so ties stay in list order
            // there too.
            while (j >= 0 && compare(nodes[j], node, key, ascending) > 0) {
                nodes[j + 1] = nodes[j];
                j--;
            }
            nodes[j + 1] = node;
        }
        for (int i = 0; i < n; i++) {
            out.add(nodes[i]);
        }
    }

    private static int compare(SceneNode a, SceneNode b, int key, boolean ascending) {
        int result;
        if (key == KEY_NAME) {
            // A missing name sorts as the empty string, so it comes before any named node in
            // ascending order.
            String na = (a.getName() != null) ? a.getName() : "";
            String nb = (b.getName() != null) ? b.getName() : "";
            result = na.compareTo(nb);
        } else {
            result = Integer.compare(a.getType(), b.getType());
        }
        return ascending ? result : -result;
    }
}
