/*
 * Accepts only scene nodes that have no children; the argument is cast to SceneNode.
 */
package app.scene3;

import app.util.Filter;

public class ZeroCountFilter extends Filter {
  
  public boolean accept(Object o) {
    return ((SceneNode) o).getChildCount() == 0;
  }
}
