/*
 * Scene node whose single child sits at index 0, where setChild inserts and getChild reads.
 * Visibility changes are passed on to that child only when it is a TwoColorNode.
 */
package app.scene3;

import app.graphics.ContentHolder;
import app.graphics.TwoColorNode;

public class SingleChildNode extends SceneNode implements ContentHolder {

  protected SingleChildNode(SingleChildNode o) {
    super(o);
  }

  public SingleChildNode(Stage stage, int flags, int shadowAlpha) {
    super(stage, flags, shadowAlpha);
  }

  public final SceneNode getChild() {
    return getChildAt(0);
  }

  public void setVisible(boolean b) {
    super.setVisible(b);
    SceneNode content = getChild();
    if (content instanceof TwoColorNode) {
      content.setVisible(b);
    }
  }

  public void setChild(SceneNode o) {
    insertChild(0, o);
  }

}
