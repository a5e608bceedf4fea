/*
 * Extends the slider state with a speed, a target and range setters. Start and end read back min
 * and max, and the limit is max again.
 */
package app.graphics;

/**
 * A slider value that can be aimed at a target: min and max are the ends of its range (start and
 * end, max also being the limit), and the speed is the target it takes when the range is empty.
 */
public class Ramp extends SliderState {

   private float speed;
   private float target;

   public final float getStart() {
      return min;
   }

   public final float getEnd() {
      return max;
   }

   public final float getLimit() {
      return max;
   }

   public final float getSpeed() {
      return speed;
   }

   public final float getTarget() {
      return target;
   }

   public void setSpeed(float speed) {
      this.speed = speed;
   }

   public void setRange(float min, float limit) {
      this.min = min;
      this.max = limit;
      // Clamps the current value into the new range; min 0, limit 10 and value 12 leave 10.
      value = Math.max(min, Math.min(limit, value));
   }

   public void setTarget(float target) {
      this.target = target;
   }

   /**
    * Takes a view of size view over content of size content as the range and returns the content
    * offset for the current value: the value is kept within the scrollable length (content minus
    * view, plus spacing), and the offset is its negation.
    */
   public float computeProjected(float view, float content, float spacing) {
      // This overwrites min and max with the view and content sizes, so any range set by setRange
      // is replaced.
      min = view;
      max = content;
      // A view of 100, content of 300 and spacing of 10 give 210; when content is no larger than
      // view minus spacing, this clamps to 0.
      float scrollable = Math.max(0.0F, content - view + spacing);
      value = Math.max(0.0F, Math.min(scrollable, value));
      // The value is negated so the content moves opposite the scroll: a value of 250 clamps to
      // 210 and returns -210.
      return -value;
   }
}
