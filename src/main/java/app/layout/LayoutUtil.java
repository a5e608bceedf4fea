/*
 * Holds static helpers only; pushBounds replaces the node's shape with a box built from a position
 * and a size.
 */
package app.layout;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;

/**
 * Layout helpers for scene nodes.
 */
public abstract class LayoutUtil {

    /**
     * Gives node the screen rectangle (x, y, width, height) as its bounds, which it passes on to
     * the children that follow it.
     */
    public static void pushBounds(SceneNode node, int x, int y, int width, int height) {
        // Width and height become the right and bottom edges, so (10, 20, 30, 40) gives the box
        // from (10, 20) to (40, 60).
        node.setShape(new BoundingBox(x, y, x + width, y + height));
    }
}
