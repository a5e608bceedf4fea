/*
 * Owns four unit slots over a UnitHost and fans channel-wide commands out to them. Placing a unit
 * destroys the one it replaces and activates or deactivates the new unit to match the paused flag,
 * so units that arrive later follow an earlier pause. pause and resume flip that flag, and close
 * empties every slot and marks the channel closed for good.
 */
package app.units;

import app.config.AppConfig;
import app.ui.node.Node;

/**
 * The game's sound output: four slots (one per scene layer) each holding a sound unit, over the
 * audio device of a UnitHost. Scenes fill the slots as they open; the frame loop ticks them.
 */
public class SoundChannel {
  private static final int SLOT_COUNT = 4;

  private final UnitHost host;
  private final AppConfig config;
  private final UnitBase[] slots = new UnitBase[SLOT_COUNT];
  private boolean paused;
  private boolean closed;

  /**
   * config holds the channel's capabilities, e.g. "supportAudio".
   */
  public SoundChannel(UnitHost host, AppConfig config) {
    this.host = host;
    this.config = config;
  }

  public final AppConfig getConfig() {
    return config;
  }

  public final UnitHost getUnitHost() {
    return host;
  }

  /**
   * Puts unit into slot index; the unit it replaces is destroyed. null empties the slot.
   */
  public void setSlot(int index, UnitBase unit) {
    UnitBase old = slots[index];
    // Setting the unit that is already there does nothing, so that unit is not destroyed.
    if (old == unit) {
      return;
    }
    // The slot is updated before the old unit is destroyed, so it never holds a destroyed unit
    // while destroy runs.
    slots[index] = unit;
    if (old != null) {
      old.destroy();
    }
    if (unit != null) {
      if (paused) {
        unit.deactivate();
      } else {
        unit.activate();
      }
    }
  }

  public final Node getNode(int index) {
    // Unlike getUnit, there is no range check here: an index outside 0..3 throws
    // ArrayIndexOutOfBoundsException.
    return slots[index];
  }

  public final UnitBase getUnit(int index) {
    // Out-of-range indices, including negative ones, give null, the same as an empty slot.
    return index < 0 || index >= SLOT_COUNT ? null : slots[index];
  }

  /**
   * Number of filled slots.
   */
  public final int getCount() {
    int count = 0;
    for (int i = 0; i < SLOT_COUNT; i++) {
      if (slots[i] != null) {
        count++;
      }
    }
    return count;
  }

  public final boolean isClosed() {
    return closed;
  }

  public final boolean isReady() {
    return !closed && host.isReady();
  }

  /**
   * Stops every voice of the unit in slot index.
   */
  public void release(int index) {
    UnitBase unit = slots[index];
    if (unit != null) {
      unit.onReset();
    }
  }

  /**
   * Readies the clips the unit in slot index took since it was last readied (a scene flushes the
   * slots it ordered each frame); the unit stays.
   */
  public void unloadSlot(int index) {
    UnitBase unit = slots[index];
    // A unit that is already pending is not marked again.
    if (unit != null && !unit.isPending()) {
      unit.markPending();
    }
  }

  /**
   * mode 0 is sound effects, 1 music.
   */
  public void setVolume(int mode, float volume) {
    host.setVolume(mode, volume);
  }

  /**
   * Pauses, or resumes, the voices of the unit in slot index.
   */
  public void pauseSlot(int index, boolean paused) {
    UnitBase unit = slots[index];
    if (unit != null) {
      // Only this slot changes; the channel's paused flag is kept, so a unit placed here later
      // still follows the channel-wide state.
      if (paused) {
        unit.deactivate();
      } else {
        unit.activate();
      }
    }
  }

  public void pause() {
    paused = true;
    for (int i = 0; i < SLOT_COUNT; i++) {
      pauseSlot(i, true);
    }
    // Units are deactivated before the host pauses; resume reverses this order.
    host.pause();
  }

  public void resume() {
    paused = false;
    host.resume();
    for (int i = 0; i < SLOT_COUNT; i++) {
      pauseSlot(i, false);
    }
  }

  /**
   * Prepares the voices again, e.g. after the resource bank changed.
   */
  public void reload() {
    for (int i = 0; i < SLOT_COUNT; i++) {
      if (slots[i] != null) {
        slots[i].markPending();
      }
    }
  }

  /**
   * Stops every voice.
   */
  public void reset() {
    for (int i = 0; i < SLOT_COUNT; i++) {
      if (slots[i] != null) {
        slots[i].onReset();
      }
    }
  }

  /**
   * Advances the units by deltaTime seconds.
   */
  public void tick(float deltaTime) {
    for (int i = 0; i < SLOT_COUNT; i++) {
      if (slots[i] != null) {
        slots[i].tick(deltaTime);
      }
    }
  }

  /**
   * Empties all slots and closes the channel.
   */
  public void close() {
    for (int i = 0; i < SLOT_COUNT; i++) {
      // Each unit is destroyed through setSlot; closed is never cleared, so isReady stays false
      // afterwards.
      setSlot(i, null);
    }
    closed = true;
  }
}
