/*
 * Binds a sound's clip names to the channel slot whose unit loads and plays them, and tests
 * draw-list pairs against the sound's trigger states.
 */
package app.units;

import app.draw.DrawList;
import text.DefaultFont;

/**
 * One sound of a SoundPlayer: the clip names (one per entry of the text), the channel slot whose
 * unit plays them, and the draw-list states that trigger it.
 */
public class SoundEntry {
  private final SoundChannel channel;
  private final int group;
  private final int slot;
  private final DrawList states;
  private final DefaultFont names;

  SoundEntry(SoundChannel channel, int group, int slot, DrawList states, DefaultFont names) {
    this.channel = channel;
    this.group = group;
    this.slot = slot;
    this.states = states;
    this.names = names;
  }

  /**
   * The channel slot of the unit that plays this sound.
   */
  public final int getId() {
    // This returns the group, which names the channel slot; slot is the entry's place within that
    // group.
    return group;
  }

  public final int getSlot() {
    return slot;
  }

  /**
   * 1 for a single clip, 0 when each entry of the text names a variant.
   */
  public final int getMode() {
    // Zero names also give 0.
    return names.count() == 1 ? 1 : 0;
  }

  public final int getVariantCount() {
    return names.count();
  }

  public final String getName(int variant) {
    return names.getText(variant);
  }

  /**
   * The unit's index of clip variant (loaded on first use), or -1 when the slot has no unit or
   * the clip cannot be loaded.
   */
  public final int getVariant(int variant) {
    UnitBase unit = channel.getUnit(group);
    // The unit is looked up through the channel at call time, so a unit placed in the slot later
    // is used.
    return unit == null ? -1 : unit.addTargetByName(names.getText(variant));
  }

  /**
   * True when the draw-list pair (type, id) triggers this sound. A state id of -2 stands for the
   * entry's own slot.
   */
  final boolean matches(int type, int id) {
    // An entry without states is never triggered by a draw list.
    if (states == null) {
      return false;
    }
    int count = states.size();
    for (int i = 0; i < count; i++) {
      if (states.getType(i) == type) {
        int stateId = states.getId(i);
        // For example, with slot 5, a state (3, -2) matches the pair (3, 5), while a state (3, 7)
        // matches only (3, 7).
        if (stateId == id || (stateId == -2 && id == slot)) {
          return true;
        }
      }
    }
    return false;
  }
}
