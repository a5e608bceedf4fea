/*
 * Static helpers: makeLabel builds a one-based "row.column" label from a cell id's y and x, and
 * applyLighting scales a move order's speed and priority by a distance falloff. The falloff is
 * computed into a shared scratch array.
 */
package game;

import app.units.MoveOrder;
import app.vecmath.Vector3;
import text.DefaultFont;
import text.TextLiteral;

public abstract class LightUtils {
   static final String[] names = new String[]{null, null, null, null, null, "FOCUS_MARKER", "NULL", "PATH"};
   private static final float[] scratch = new float[3];

   public static DefaultFont makeLabel(int cellId) {
      GridDistance mapper = LevelGroup.getMapper();
      int y = mapper.yOf(cellId);
      int x = mapper.xOf(cellId);
      // E.g. y 2 and x 0 give the label "3.1".
      return new TextLiteral((new StringBuilder()).append(y + 1).append(".").append(x + 1).toString());
   }

   public static void applyLighting(MoveOrder order, float x, float y, float z, float range, float angle, boolean normalize) {
      float[] result = scratch;
      computeLighting(result, x, y, z, range, order.getPriority(), angle, normalize);
      order.setSpeedX(result[0] * order.getSpeedX());
      order.setSpeedY(result[1]);
      order.setPriority((int)result[2]);
   }

   /**
    * out[0] is the falloff, out[1] the rotated direction's x (unit length, or divided by range),
    * and out[2] the falloff times priority; e.g. distance 5 and range 10 give 0.5, and with
    * priority 4 that gives 2.
    */
   public static void computeLighting(float[] out, float x, float y, float z, float range, int priority, float angle, boolean normalize) {
      Vector3 direction = Vector3.obtain();
      float distance = Vector3.length(x, y, z);
      direction.setFromAngleAroundY(x, z, -angle);
      if(normalize) {
         direction.normalize();
         out[1] = direction.x;
      } else {
         out[1] = direction.x / range;
      }

      // intensity falls off linearly with distance and is zero beyond the range
      out[0] = 1.0F - Math.min(distance / range, 1.0F);
      out[2] = Math.abs(out[0]) * (float)priority;
      Vector3.releaseOne();
   }
}
