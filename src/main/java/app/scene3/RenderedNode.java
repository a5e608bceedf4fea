/*
 * Scene node that holds a painter and sizes it to the node's bounds. The one-argument constructor
 * uses flags 21 and shadow alpha 0. applyBounds truncates the box's min corner and extents to ints
 * for Painter.setBounds, so a min x of 2.7 becomes 2, and it does nothing when no painter is set.
 */
package app.scene3;

import app.geometry.BoundingBox;
import app.graphics.Painter;
import app.graphics.PainterHolder;

public class RenderedNode extends SceneNode implements PainterHolder {

  Painter painter;

  public RenderedNode(Stage stage) {
    this(stage, 21, 0);
  }

  public RenderedNode(Stage stage, int flags, int shadowAlpha) {
    super(stage, flags, shadowAlpha);
  }

  public final Painter getPainter() {
    return painter;
  }

  protected void applyBounds(BoundingBox domain) {
    Painter painter = this.painter;
    if (painter != null) {
      painter.setBounds((int) domain.minX, (int) domain.minY, (int) domain.extentX(), (int) domain.extentY());
    }
  }

  public final void setPainter(Painter o) {
    painter = o;
  }

}
