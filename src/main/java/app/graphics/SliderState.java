/*
 * Holds a slider's range, value and held flag. Subclasses write min, max and value directly, and
 * update sets the flag from a controller state.
 */
package app.graphics;

/**
 * The state behind a slider handle: a value within [min, max], and whether the handle is held.
 */
public class SliderState {

   /** The controller state of a held handle. */
   public static final int STATE_HELD = 65541;

   protected float min;
   protected float max;
   protected float value;
   private boolean active;

   public final float getMin() {
      return min;
   }

   public final float getMax() {
      return max;
   }

   public final float getValue() {
      return value;
   }

   public final boolean isActive() {
      return active;
   }

   /** Takes the handle's new controller state; the slider is active while it is held. */
   public void update(int state) {
      // Each call replaces the flag: any state other than STATE_HELD clears it.
      active = state == STATE_HELD;
   }
}
