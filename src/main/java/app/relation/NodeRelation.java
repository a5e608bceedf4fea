/*
 * Compares two scene nodes by identity, type and subtype; a null on either side gives 0.
 */
package app.relation;

import app.scene3.SceneNode;

/**
 * How two nodes relate: 2 when they are the same node, 1 when they are of the same type and
 * subtype, 0 otherwise. A child list kept as a set (flag 32768) places a node over its own entry
 * only, so nodes of one kind stay side by side.
 */
public abstract class NodeRelation {

    public static int relate(SceneNode a, SceneNode b) {
        if (a == null || b == null || a.getType() != b.getType() || a.getSubtype() != b.getSubtype()) {
            return 0;
        }
        return a == b ? 2 : 1;
    }

    public static boolean sameRelation(SceneNode a, SceneNode b) {
        // True only when a and b are the same non-null object, since only that case returns 2.
        return relate(a, b) == 2;
    }
}
