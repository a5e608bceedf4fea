/*
 * HoldGesture that scales the target about the center of its shape. State 3 scales by the ratio,
 * state 4 by the ratio reversed, and other states do nothing.
 */
package ui.scene;

import app.geom.Transform;
import app.geometry.BoundingBox;
import app.math.MathUtil;

public class ScaleTransition extends HoldGesture {
   public ScaleTransition() {
   }

   public ScaleTransition(ScaleTransition other) {
      super(other);
   }

   @Override
   public Object copy() {
      return new ScaleTransition(this);
   }

   @Override
   public void applyRatio(SceneBase target, int state, float ratio) {
      switch (state) {
         case 3:
            this.applyScale(target, state, ratio);
            break;
         case 4:
            this.applyScale(target, state, 1.0F - ratio);
      }
   }

   protected void applyScale(SceneBase target, int state, float ratio) {
      Transform transform = target.prepareMatrix();
      Transform child = transform.getChild(1);
      // The scale comes from makeFraction over the ratio and is floored at 0.001, so the matrix
      // never collapses to zero.
      float scale = MathUtil.makeFraction(0.0F, 1.0F, 1.1F, 0.35F, ratio);
      scale = Math.max(scale, 0.001F);
      BoundingBox shape = target.getShape();
      child.reset();
      // Translating to the origin, scaling and translating back keeps the shape's center in place.
      child.translate(1, -shape.getCenterX(), -shape.getCenterY(), 0.0F);
      child.scaleBy(1, scale, scale, 1.0F);
      child.translate(1, shape.getCenterX(), shape.getCenterY(), 0.0F);
      transform.applyTransform(child);
      transform.setFlag(1);
   }
}
