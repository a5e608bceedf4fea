/*
 * Tracks one id held in a UnitBase and is the listener for it. onReplaced records the unit, the
 * new id and the priority, and onReleased clears them. update releases a held id through the unit.
 * hasTarget also drops the handle when its unit is marked dirty.
 */
package app.units;

public class UnitHandle implements UnitListener {
  private short priority;
  private UnitBase unit;
  private int target;

  public UnitHandle() {
    target = 0;
    // Priority 2 is the same default that reset sets.
    priority = 2;
    reset();
  }

  public static void updateIfPresent(UnitHandle unitHandle) {
    if (unitHandle != null) {
      unitHandle.update();
    }
  }

  @Override
  public void onAcquired(UnitBase unit, int unitId, float x, float y, int priority) {
  }

  @Override
  public void onReplaced(UnitBase unit, int oldUnitId, int targetIndex, float x,
      float y, int priority, boolean replaceFlag) {
    this.unit = unit;
    setTarget(oldUnitId);
    this.priority = (short) priority;
  }

  @Override
  public void onReleased(UnitBase unit, int unitId) {
    reset();
  }

  public void update() {
    if (hasTarget()) {
      releaseTarget();
    }
  }

  public final int getPriority() {
    return priority;
  }

  public final int getTarget() {
    return target;
  }

  protected void reset() {
    setTarget(0);
    unit = null;
    priority = 2;
  }

  public final boolean hasTarget() {
    // A dirty unit clears the handle, so later calls see no target.
    if (unit != null && unit.isMarkedDirty()) {
      reset();
      return false;
    } else {
      return UnitBase.isSet(target);
    }
  }

  public final boolean isActive() {
    // Excludes -1 as well as 0.
    return hasTarget() && UnitBase.isValid(target);
  }

  protected void setTarget(int target) {
    this.target = target;
  }

  public void releaseTarget() {
    // release calls onReleased, which resets the handle, and the returned 0 is then stored in
    // target.
    if (target != -1) {
      target = unit.release(target, this);
    }

  }
}
