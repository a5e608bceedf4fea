/*
 * Walks a scene-node tree for the generic cursor: setState keeps the current node, ascend moves to
 * parent3, and descend moves to the i-th child.
 */
package app.scene3;

import app.tree.AbstractCursor;

public class NodeCursor extends AbstractCursor {

  private SceneNode node;

  public final int childCount() {
    return node.getChildCount();
  }

  public final void setState(Object o) {
    super.setState(o);
    node = (SceneNode) o;
  }

  public final void ascend() {
    setState(node.parent3);
  }

  public final void descend(int i) {
    setState(node.getNthChild(i));
  }

}
