/*
 * Base for unit containers attached to a UnitHost node. It keeps active, pending, locked, mode and
 * slot-index flags, and declares the acquire, update, release and lookup calls that subclasses
 * implement. getCurrentValue reads the host's params.values entry chosen by mode. onDestroy runs
 * the node teardown, then onReset.
 */
package app.units;

import app.resource.ResourceBank;
import app.ui.node.Node;

public abstract class UnitBase extends Node implements
    RenderContext {
  /**
   * An id of 0 means none.
   */
  public static boolean isSet(int value) {
    return value != 0;
  }

  /**
   * Also rejects -1, so -1 counts as set but not valid.
   */
  public static boolean isValid(int value) {
    return value != 0 && value != -1;
  }

  private boolean active;
  private int mode = 0;
  private boolean pending;
  private int slotIndex;
  private boolean locked;

  protected UnitBase(UnitHost host, int unitType,
      ResourceBank materialRegistry, int maxSlots) {
    super(host, 1401, unitType);
  }

  public abstract int acquire(int targetIndex, float x, float y, int priority,
      boolean repeat, UnitListener listener);

  public abstract int addTargetByName(String materialName);

  public void activate() {
    active = true;
  }

  public void markPending() {
    pending = true;
  }

  public void deactivate() {
    active = false;
  }

  public final int getMode() {
    return mode;
  }

  public abstract int getTargetId(int index);

  public final boolean isLocked() {
    return locked;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  protected final UnitHost getHost() {
    return (UnitHost) getParent();
  }

  public final int getSlotIndex() {
    return slotIndex;
  }

  /**
   * mode must be a valid index into the host's values, or array access throws.
   */
  protected final float getCurrentValue() {
    return ((UnitHost) getParent()).params.values[mode];
  }

  public final boolean isActive() {
    return active;
  }

  public final boolean isPending() {
    return pending;
  }

  protected void setSlotIndex(int slotIndex) {
    this.slotIndex = slotIndex;
  }

  protected void clearPending() {
    pending = false;
  }

  public abstract int release(int unitId, UnitListener listener);

  public void onReset() {
  }

  public abstract int update(int unitId, float x, float y, int priority,
      UnitListener listener);

  @Override
  public void tick(float deltaTime) {
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    onReset();
  }
}
