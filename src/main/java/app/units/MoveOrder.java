/*
 * Holds one order's fields, which every public setter fills through init in one of these forms:
 * unit id with target index, x/y position, or slot index with either unit id or x. Fields a form
 * does not use are set to -1, and sourceIndex is 0 unless a slot form sets it. Speeds and priority
 * come from the caller or default to 1.0, 0.0 and, for slot defaults, 2. The fields are
 * package-private, so classes in this package read them directly.
 */
package app.units;

public class MoveOrder {
  /**
   * Reset to 0 by every init.
   */
  int counter;
  boolean repeat;
  int sourceIndex;
  int targetIndex;
  /**
   * -1 in the position and slot-position forms, which isAssigned reports as unassigned.
   */
  int unitId;
  float speedX;
  float speedY;
  int priority;
  UnitListener listener;
  int x;
  int y;
  int duration;

  /**
   * Overwrites every field except duration.
   */
  private void init(int unitId, int targetIndex, int x, int y, int sourceIndex,
      float speedX, float speedY, int priority, boolean repeat, UnitListener listener) {
    this.unitId = unitId;
    this.targetIndex = targetIndex;
    this.x = x;
    this.y = y;
    this.sourceIndex = sourceIndex;
    this.speedX = speedX;
    this.speedY = speedY;
    this.priority = priority;
    this.repeat = repeat;
    counter = 0;
    this.listener = listener;
  }

  public final int getCounter() {
    return counter;
  }

  /**
   * Length in milliseconds of the clip the order last played, or 0 when unknown.
   */
  public final int getDuration() {
    return duration;
  }

  public final int getPriority() {
    return priority;
  }

  public final float getSpeedX() {
    return speedX;
  }

  public final boolean isAssigned() {
    return unitId != -1;
  }

  public void setSpeedY(float speedY) {
    this.speedY = speedY;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public final void setTarget(int unitId, int targetIndex, float speedX,
      float speedY, int priority) {
    setTargetAndListener(unitId, targetIndex, speedX, speedY, priority, false,
        null);
  }

  public final void setTargetAndListener(int unitId, int targetIndex,
      float speedX, float speedY, int priority, boolean repeat, UnitListener listener) {
    // x and y of -1, with source index 0, mark the target form.
    init(unitId, targetIndex, -1, -1, 0, speedX, speedY,
        priority, repeat, listener);
  }

  /**
   * Identical to setTargetRepeat.
   */
  public final void prepareEntry(int unitId, int targetIndex, int priority, boolean repeat) {
    setTargetRepeat(unitId, targetIndex, priority, repeat);
  }

  public final void setTargetRepeat(int unitId, int targetIndex, int priority,
      boolean repeat) {
    setTargetAndListener(unitId, targetIndex, 1.0f, 0.0f,
        priority, repeat, null);
  }

  public final void setPosition(int x, int y, float speedX, float speedY,
      int priority, boolean repeat, UnitListener listener) {
    // unitId and targetIndex of -1 mark the position form.
    init(-1, -1, x, y, 0, speedX, speedY, priority,
        repeat, listener);
  }

  public final void prepareSimple(int x, int y, int priority) {
    setPositionAndListener(x, y, priority, false, null);
  }

  public final void prepare(int x, int y, int priority, boolean repeat) {
    setPositionAndListener(x, y, priority, repeat, null);
  }

  public final void setPositionAndListener(int x, int y, int priority,
      boolean repeat, UnitListener listener) {
    setPosition(x, y, 1.0f, 0.0f, priority,
        repeat, listener);
  }

  public void setListener(UnitListener listener) {
    this.listener = listener;
  }

  public final void setSlot(int unitId, int index, float speedX, float speedY,
      int priority, UnitListener listener) {
    // The index goes into sourceIndex, and repeat is always false.
    init(unitId, -1, -1, -1, index, speedX, speedY, priority, false,
        listener);
  }

  public final void setSlotDefault(int unitId, int index, UnitListener listener) {
    // Uses priority 2 with speeds 1.0 and 0.0.
    setSlot(unitId, index, 1.0f, 0.0f, 2, listener);
  }

  public final void setSlotPosition(int x, int slotIndex, UnitListener listener) {
    // Keeps x with the slot index; unitId, targetIndex and y are -1.
    init(-1, -1, x, -1, slotIndex, 1.0f, 0.0f,
        2, false, listener);
  }

  public void setSpeedX(float speedX) {
    this.speedX = speedX;
  }
}
