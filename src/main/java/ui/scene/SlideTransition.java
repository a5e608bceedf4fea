/*
 * HoldGesture that slides the target into place from one side of its shape. State 3 eases the
 * ratio with sine-out and state 4 with its reversed form; other states leave the transform
 * untouched.
 */
package ui.scene;

import app.geom.Transform;
import app.geometry.BoundingBox;
import app.math.MathUtil;

public class SlideTransition extends HoldGesture {
   /**
    * Offset choice: 0 uses -maxX, 1 (the default) uses +maxY, 2 uses +maxX and 3 uses -maxY. Any
    * other value gives no offset.
    */
   private int mode = 1;

   @Override
   protected void applyRatio(SceneBase target, int state, float ratio) {
      switch (state) {
         case 3:
            ratio = MathUtil.interpolateSineOut(0.0F, 1.0F, ratio);
            break;
         case 4:
            ratio = MathUtil.interpolateSineOutReversed(0.0F, 1.0F, ratio);
            break;
         default:
            return;
      }

      this.applySlide(target, state, ratio);
   }

   protected void applySlide(SceneBase target, int state, float ratio) {
      BoundingBox shape = target.getShape();
      Transform transform;
      transform = target.prepareMatrix();
      Transform child = transform.getChild(1);
      float offsetX;
      float offsetY;
      switch (this.mode) {
         case 0:
            offsetX = -shape.maxX;
            offsetY = 0.0F;
            break;
         case 1:
            offsetX = 0.0F;
            offsetY = shape.maxY;
            break;
         case 2:
            offsetX = shape.maxX;
            offsetY = 0.0F;
            break;
         case 3:
            offsetX = 0.0F;
            offsetY = -shape.maxY;
            break;
         default:
            offsetX = 0.0F;
            offsetY = 0.0F;
      }

      child.reset();
      // The offset shrinks linearly with the eased ratio: at ratio 0 the target is a full offset
      // away, and at 1 it is in place. Example: mode 2 with maxX 200 at ratio 0.25 gives x 150.
      child.translate(1, offsetX * (1.0F - ratio), offsetY * (1.0F - ratio), 0.0F);
      transform.applyTransform(child);
      transform.setFlag(1);
   }

   /**
    * Returns this so the call can be chained after construction.
    */
   public SlideTransition setMode(int mode) {
      this.mode = mode;
      return this;
   }
}
