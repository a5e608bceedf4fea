/*
 * Shared singleton array factory that makes SceneNode arrays of the requested length; NodeList
 * hands it to its base list.
 */
package app.scene3;

import app.collection.ArrayFactory;

public class NodeFactory implements ArrayFactory {

  private static final NodeFactory instance = new NodeFactory();

  public static NodeFactory getInstance() {
    return instance;
  }

  public final Object[] newArray(int i) {
    return new SceneNode[i];
  }

}
