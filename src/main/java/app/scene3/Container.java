/*
 * Describes a node that holds an ordered, indexed list of child scene nodes.
 */
package app.scene3;

public interface Container {

  public void addChild(SceneNode child);

  public void appendChild(SceneNode child);

  public int childCount();

  public SceneNode childAt(int index);

}
