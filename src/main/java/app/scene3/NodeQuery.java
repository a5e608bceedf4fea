/*
 * Forwards to DirtyFlags.collectNodes: the start node is never added, and matches are appended to
 * out in preorder.
 */
package app.scene3;

import app.collection.EntityList;

/**
 * Collects the nodes of a kind below a node (see DirtyFlags).
 */
public final class NodeQuery {

   private NodeQuery() {
   }

   public static void collect(SceneNode node, int type, int subtype, EntityList out) {
      DirtyFlags.collectNodes(node, type, subtype, out);
   }
}
