package app.relation;

import app.scene3.SceneNode;

/**
 * How two nodes relate by kind: 2 when both type and subtype agree, 1 when only the type does,
 * 0 otherwise.
 */
public abstract class NodeRelation {

    public static int relate(SceneNode a, SceneNode b) {
        if (a == null || b == null || a.getType() != b.getType()) {
            return 0;
        }
        return a.getSubtype() == b.getSubtype() ? 2 : 1;
    }

    public static boolean sameRelation(SceneNode a, SceneNode b) {
        return relate(a, b) == 2;
    }
}
