/*
 * Processor that calls onPrepare on each SceneNode it is given and always returns 0.
 */
package app.scene3;

import app.util.Processor;

class ReleaseVisitor extends Processor {

  public ReleaseVisitor() {}

  public int process(Object o) {
    if (o instanceof SceneNode) {
      ((SceneNode) o).onPrepare();
    }
    return 0;
  }

}
