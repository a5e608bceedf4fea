/*
 * Builds the node's bounding box fresh on each call and checks both coordinates against it
 * inclusively, so a point on an edge counts as a hit.
 */
package handler;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;

/**
 * Tests points against scene nodes.
 */
public class HitTest {

    /** True when the point lies in the node's bounds in root coordinates. */
    public static boolean hitTest(SceneNode node, int x, int y) {
        BoundingBox box = node.computeBounds(null, null, new BoundingBox());
        return (x >= box.minX) && (x <= box.maxX) && (y >= box.minY) && (y <= box.maxY);
    }
}
