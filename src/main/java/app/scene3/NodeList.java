/*
 * Adapts an entity list to the Container interface: addChild pushes, appendChild adds, and childAt
 * casts the stored element to SceneNode.
 */
package app.scene3;

import app.collection.EntityList;

public class NodeList extends EntityList implements Container {

  public NodeList(int i, int i2) {
    super(i, i2, NodeFactory.getInstance());
  }

  public final void addChild(SceneNode o) {
    super.push(o);
  }

  public final void appendChild(SceneNode o) {
    super.add(o);
  }

  public final int childCount() {
    return size();
  }

  public final SceneNode childAt(int i) {
    return (SceneNode) get(i);
  }

}
