/*
 * Box holding a layout priority, span and weight. The defaults are priority 0, span 1 and weight
 * 0, and copy duplicates all three, with super(other) handling the Box part.
 */
package ui.scene;

import app.util.Box;

public class Metrics extends Box {
   public int priority;
   public int span;
   public float weight;

   public Metrics() {
      this(0, 1, 0.0F);
   }

   public Metrics(int priority, int span, float weight) {
      this.priority = priority;
      this.span = span;
      this.weight = weight;
   }

   public Metrics(Metrics other) {
      super(other);
      this.priority = other.priority;
      this.span = other.span;
      this.weight = other.weight;
   }

   @Override
   public Object copy() {
      return new Metrics(this);
   }
}
