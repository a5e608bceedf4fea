/*
 * Holds one place in a unit group's pool; clear stops that place's voice only while it is playing
 * or paused (state 2 or above), then zeroes the id and priority.
 */
package app.units;

/**
 * One place of a UnitGroup's pool: the voice playing there, its id and its priority.
 */
class UnitSlot {
  int id;
  int priority;
  Context2 unit;

  /**
   * A slot is active while its voice plays or is paused.
   */
  boolean isActive() {
    return unit != null && unit.getState() >= 2;
  }

  /**
   * Stops the voice and frees the slot.
   */
  void clear() {
    if (unit != null && unit.getState() >= 2) {
      unit.stop();
    }
    unit = null;
    id = 0;
    priority = 0;
  }
}
