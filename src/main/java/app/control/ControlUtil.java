/*
 * Walks a list of nodes and switches each controller that is present on or off.
 */
package app.control;

import app.collection.EntityList;
import app.scene3.SceneNode;

/**
 * Acts on the controllers of scene nodes.
 */
public class ControlUtil {

    /** Enables or disables the controller of every node of the list that has one. */
    public static void setAllEnabled(EntityList nodes, boolean enabled) {
        // Runs up to limit() rather than size(), and null entries and nodes without a controller
        // are skipped.
        for (int i = 0, count = nodes.limit(); i < count; i++) {
            SceneNode node = (SceneNode)nodes.get(i);
            if (node != null && node.peekController() != null) {
                node.peekController().setEnabled(enabled);
            }
        }
    }
}
