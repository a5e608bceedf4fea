/*
 * Callbacks from UnitGroup: onReplaced from acquire, onAcquired from update, and onReleased from
 * release or a failed update.
 */
package app.units;

public interface UnitListener {
  void onAcquired(UnitBase unit, int unitId, float x, float y, int priority);

  void onReplaced(UnitBase unit, int oldUnitId, int targetIndex, float x, float y,
      int priority, boolean replaceFlag);

  void onReleased(UnitBase unit, int unitId);
}
