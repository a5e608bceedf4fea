/*
 * Accepts scene nodes other than excluded that lack flag 524288 and whose shape overlaps the shape
 * of excluded.
 */
package app.scene3;

import app.util.Filter;

public class OverlapFilter extends Filter {

  private SceneNode excluded;

  public boolean accept(Object o) {
    if (o instanceof SceneNode && o != excluded) {
      SceneNode node = (SceneNode) o;
      if (!node.hasFlag(524288) && excluded.getShape().overlaps(node.getShape())) {
        return true;
      }
    }
    return false;
  }

}
