/*
 * Plays units from a fixed pool of slots, where each slot holds at most one Context2 plus the id
 * and priority of the order that holds it. addTargetByName keeps one Context2 per distinct
 * Material in units and returns its index. acquire places the unit at that index in a slot and
 * hands back a fresh id from nextOrder. It reuses the unit's own slot, else a free or inactive
 * slot, else the lowest-priority slot not above the new order. update and release find the slot by
 * id, tick updates every occupied slot, and activate and deactivate resume or pause slot units by
 * state.
 */
package app.units;

import app.resource.ResourceBank;
import app.collection.EntityList;

public class UnitGroup extends UnitBase {
  private UnitSlot[] slots;
  private EntityList units;
  /**
   * Starts at 1 and grows by one per granted acquire, so granted ids differ from the "none" value
   * 0.
   */
  private int nextOrder;
  private ResourceBank registry;

  public UnitGroup(UnitHost host, ResourceBank resourceBank, int poolSize) {
    super(host, 0, resourceBank, poolSize);
    nextOrder = 1;
    registry = resourceBank;
    slots = new UnitSlot[poolSize];
    for (int i = 0; i < poolSize; ++i) {
      slots[i] = new UnitSlot();
    }

    // Indexed by the values addTargetByName returns.
    units = new EntityList(poolSize, poolSize);
  }

  private UnitSlot findSlotById(int unitId) {
    int i = 0;
    while (i < slots.length) {
      UnitSlot slot = slots[i];
      if (slot.id == unitId) {
        return slot;
      }
      ++i;
    }

    return null;
  }

  private UnitSlot findSlotByUnit(Context2 unit) {
    int i = 0;

    while (i < slots.length) {
      UnitSlot slot = slots[i];
      if (slot.unit == unit) {
        return slot;
      }

      ++i;
    }

    return null;
  }

  @Override
  public final int getTargetId(int unitIndex) {
    Context2 unit = (Context2) units.get(unitIndex);
    // Integer.MIN_VALUE marks an empty entry.
    return unit == null ? Integer.MIN_VALUE : unit
        .getMaterial().getId();
  }

  /**
   * The clip of unit index unitIndex, or null.
   */
  final Material getMaterial(int unitIndex) {
    Context2 unit = unitIndex < 0 || unitIndex >= units.size() ? null : (Context2) units.get(unitIndex);
    return unit == null ? null : unit.getMaterial();
  }

  @Override
  public int addTargetByName(String materialName) {
    var unitMaterial = (Material) registry.getResource(materialName, 10,
        1);
    if (unitMaterial == null) {
      return -1;
    }

    // A material already present returns its existing index without creating a new context.
    int existingIndex = Context2.indexOf(units, unitMaterial);
    if (existingIndex != -1) {
      return existingIndex;
    }

    Context2 unit = getHost().createContext(unitMaterial);
    if (unit == null) {
      return -1;
    }

    unit.setMode(getMode());
    int index = units.size();
    units.add(unit);
    clearPending();
    // Set to the new count; for example, adding the third unit sets 3.
    setSlotIndex(units.size());
    return index;
  }

  @Override
  public void activate() {
    super.activate();

    for (int i = 0; i < slots.length; ++i) {
      UnitSlot slot = slots[i];
      var unit = slot.unit;
      // Only units in state 2 are resumed; deactivate pauses those in state 3.
      if (unit != null && unit.getState() == 2) {
        unit.resume();
      }
    }

  }

  @Override
  public void markPending() {
    super.markPending();

    // Walks units rather than slots, preparing those still in state 0.
    int count = units.size();
    for (int i = 0; i < count; ++i) {
      var unit = (Context2) units.get(i);
      if (unit != null && unit.getState() == 0) {
        unit.prepare();
      }
    }

  }

  @Override
  public void deactivate() {
    super.deactivate();

    for (int i = 0; i < slots.length; ++i) {
      UnitSlot slot = slots[i];
      var unit = slot.unit;
      if (unit != null && unit.getState() == 3) {
        unit.pause();
      }
    }

  }

  @Override
  public final int acquire(int unitIndex, float speedX, float speedY,
      int order, boolean applyImmediately, UnitListener unitListener) {
    boolean isValid = false;

    // Returns 0 for index -1, or when the current value is 0 and flag 16 is not set.
    if (unitIndex == -1 || getCurrentValue() == 0.0f && !hasFlag(16)) {
      return 0;
    }

    var unit = (Context2) units.get(unitIndex);
    UnitSlot slot = findSlotByUnit(unit);
    // A unit that already has a slot keeps it.
    if (slot == null) {
      // Find available slot
      for (int i = 0; i < slots.length; ++i) {
        UnitSlot currentSlot = slots[i];
        if (currentSlot.unit == null || !currentSlot.isActive()) {
          slot = currentSlot;
          break;
        }
      }

      if (slot == null) {
        // Otherwise take a slot whose priority does not exceed the order
        for (int i = 0; i < slots.length; ++i) {
          UnitSlot currentSlot = slots[i];
          int priority = currentSlot.priority;
          // Slots whose priority exceeds order are never taken, so if all do, acquire returns 0.
          if (priority <= order) {
            if (slot == null) {
              slot = currentSlot;
              continue;
            }
            int bestPriority = slot.priority;
            // Lower priority wins, then the lower id; with order 2 and slots (priority 1, id 5),
            // (1, 4), (3, 2), the slot with id 4 is taken.
            if (priority < bestPriority || priority == bestPriority && currentSlot.id < slot.id) {
              slot = currentSlot;
            }
          }
        }
      }
    }
    if (slot == null) {
      return 0;
    }

    int unitId;
    var replacedUnit = slot.unit;
    if (replacedUnit != null) {
      if (replacedUnit == unit) {
        // Re-acquiring an exclusive unit immediately gives a new id only when speedX exceeds its
        // threshold; otherwise it returns 0 and nothing changes.
        if (applyImmediately && unit.exclusive) {
          if (speedX > unit.threshold) {
            unitId = nextOrder++;
          } else {
            unitId = 0;
          }
        } else {
          isValid = true;
          unitId = nextOrder++;
        }
      } else {
        // The displaced unit stops if in state 2; its old id no longer matches, so a later update
        // reports it as released.
        if (replacedUnit.getState() == 2) {
          replacedUnit.stop();
        }

        unitId = nextOrder++;
        isValid = true;
      }
    } else {
      isValid = true;
      unitId = nextOrder++;
    }

    // A result of 0 leaves the slot untouched and calls no listener.
    if (unitId != 0) {
      unit.setValues(speedX, speedY);
      if (isValid) {
        unit.start(applyImmediately);
      }

      slot.unit = unit;
      slot.priority = order;
      slot.id = unitId;
      if (unitListener != null) {
        unitListener.onReplaced(this, unitId, unitIndex,
            speedX, speedY, order, applyImmediately);
      }
    }

    return unitId;
  }

  @Override
  public int release(int unitId, UnitListener listener) {
    UnitSlot slot = findSlotById(unitId);
    if (slot != null) {
      slot.clear();
    }

    if (listener != null) {
      listener.onReleased(this, unitId);
    }

    return 0;
  }

  @Override
  public void onReset() {
    super.onReset();

    for (int i = 0; i < slots.length; ++i) {
      UnitSlot slot = slots[i];
      slot.clear();
    }

  }

  @Override
  public final int update(int unitId, float speedX, float speedY,
      int order, UnitListener listener) {
    int returnId = 0;

    // An id whose slot was taken over or cleared is reported as released and gives 0, as is the
    // "no id" 0 (a free slot holds it). Otherwise the id is kept and only the values and priority
    // change.
    UnitSlot slot = findSlotById(unitId);
    if (slot == null || slot.unit == null) {
      returnId = 0;
      if (listener != null) {
        listener.onReleased(this, unitId);
      }
    } else {
      var unit = slot.unit;
      unit.setValues(speedX, speedY);
      slot.priority = order;
      returnId = unitId;
      if (listener != null) {
        listener.onAcquired(this, unitId, speedX, speedY, order);
      }
    }
    return returnId;
  }

  @Override
  public void tick(float deltaTime) {
    super.tick(deltaTime);
    for (int i = 0; i < slots.length; ++i) {
      UnitSlot slot = slots[i];
      var unit = slot.unit;
      if (unit != null) {
        unit.update();
      }
    }
  }

  @Override
  protected void onDestroy() {
    // super.onDestroy runs onReset, which clears every slot, before the units are destroyed and
    // their materials released.
    super.onDestroy();

    int unitCount = units.size();

    for (int i = 0; i < unitCount; ++i) {
      var unit = (Context2) units.get(i);
      if (unit != null) {
        Material material = unit.getMaterial();
        unit.destroy();
        // Flag 32 releases the material by its registry index; otherwise it is released by value.
        if (hasFlag(32)) {
          int index = registry.indexOfValue(material);
          if (index != -1) {
            registry.releaseAll(index);
          }
        } else {
          registry.releaseByValue(material, true);
        }
      }
    }

  }
}
