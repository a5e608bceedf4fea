/*
 * Walks scene node lists recursively and switches the nodes' controllers on or off.
 */
package control;

import app.collection.EntityList;
import app.scene3.SceneNode;

/**
 * Shows or hides scene nodes through their controllers.
 */
public class VisibilityUtil {

    /**
     * Enables or disables the controller of every node of the list; a node without one passes
     * it on to its own children.
     */
    public static void setVisible(EntityList nodes, boolean visible) {
        // Runs up to limit() and skips null slots. A node with a controller stops the descent, so
        // its children keep their own state.
        for (int i = 0, count = nodes.limit(); i < count; i++) {
            SceneNode node = (SceneNode)nodes.get(i);
            if (node == null) {
                continue;
            }
            if (node.peekController() != null) {
                node.peekController().setEnabled(visible);
            } else if (node.getChildList() != null) {
                setVisible(node.getChildList(), visible);
            }
        }
    }
}
