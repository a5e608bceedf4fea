/*
 * Carries the settings that Stage.buildNode applies to a new node: a clip Transform, a transform
 * Shape for its bounds, and a fill attribute array. The copy constructor shares fill and passes
 * clip and transform through CopyUtil.copyOrNull and Shape.copyShape, while the two-argument
 * constructor leaves fill null.
 */
package app.scene3;

import app.attribute.AttributeArray;
import app.geom.Transform;
import app.geometry.Shape;
import app.util.Box;
import app.util.CopyUtil;

public class NodeSpec extends Box {

  private AttributeArray fill;

  public Transform clip;

  private Shape transform;

  public NodeSpec(NodeSpec o) {
    super(o);
    fill = o.fill;
    clip = (Transform) CopyUtil.copyOrNull(o.clip);
    transform = Shape.copyShape(o.transform);
  }

  public NodeSpec(Transform clip, Shape transform){
    this.clip = clip;
    this.transform = transform;
  }

  public Object copy() {
    return new NodeSpec(this);
  }

  public final Shape getTransform() {
    return transform;
  }

  public final AttributeArray getFill() {
    return fill;
  }

}
