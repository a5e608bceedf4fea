/*
 * Keeps sound entries in one list keyed by (group, slot) and turns play requests into acquire or
 * update calls on the channel's units. start rebuilds the list through buildLayout. prepare and
 * the draw-list plays only load clips, while the slot, order and music plays start voices. Every
 * start path uses variant 0 and the player's gain, and does nothing when the entry, the unit or
 * the clip is missing.
 */
package app.units;

import app.collection.EntityList;
import app.draw.DrawList;
import text.DefaultFont;
import text.TextLiteral;

/**
 * A table of sounds by (group, slot), played on a SoundChannel. The group is the channel slot
 * whose unit plays the sound; group 1 holds music. Subclasses fill the table in buildLayout,
 * which start runs. Sounds are played by slot, by MoveOrder or by the (type, id) pairs of a draw
 * list that match their states.
 */
public class SoundPlayer {
  /** The channel slot of music entries. */
  private static final int MUSIC_GROUP = 1;

  private final SoundChannel channel;
  private final String basePath;
  private final float gain;
  /**
   * The list is searched linearly, and assignSound keeps at most one entry per (group, slot).
   */
  private final EntityList entries = new EntityList(8, 8);

  public SoundPlayer(SoundChannel channel, float gain) {
    this.channel = channel;
    // This constructor uses no base path; the other one fixes the gain at 1 instead.
    this.basePath = "";
    this.gain = gain;
  }

  /**
   * basePath is put in front of the names given to loadSound and load.
   */
  public SoundPlayer(SoundChannel channel, String basePath) {
    this.channel = channel;
    this.basePath = basePath;
    this.gain = 1.0f;
  }

  /**
   * Clears the table and has buildLayout fill it again.
   */
  public void start() {
    // Because the list is cleared first, entries registered before start are lost unless
    // buildLayout adds them again.
    entries.clear();
    buildLayout();
  }

  /**
   * Fills the table through assignSound. The base player has no sounds of its own.
   */
  protected void buildLayout() {
  }

  public final float getGain() {
    return gain;
  }

  public final SoundChannel getChannel() {
    return channel;
  }

  /**
   * The clip name under the base path, as a text that setSound and assignSound take.
   */
  public DefaultFont loadSound(String name) {
    // The name is joined as plain text, so with the empty base path it is unchanged; for example,
    // "sfx/" plus "jump" gives "sfx/jump".
    return new TextLiteral(basePath + name);
  }

  /**
   * Registers (or replaces) the sound at (group, slot). states are the draw-list pairs that
   * trigger it and may be null.
   */
  public void assignSound(int group, int slot, DrawList states, DefaultFont sound) {
    SoundEntry old = findEntry(group, slot);
    if (old != null) {
      // A replaced entry is removed and the new one appended, so that sound moves to the end of
      // the list.
      entries.remove(old);
    }
    entries.add(new SoundEntry(channel, group, slot, states, sound));
  }

  public final void setSound(int group, int slot, DrawList states, DefaultFont sound) {
    assignSound(group, slot, states, sound);
  }

  /**
   * Registers the clip name (under the base path) at (group, slot).
   */
  public void load(int group, int slot, String name) {
    assignSound(group, slot, null, loadSound(name));
  }

  public final int getSoundCount(int group) {
    int count = 0;
    for (int i = 0; i < entries.size(); i++) {
      if (((SoundEntry) entries.get(i)).getId() == group) {
        count++;
      }
    }
    return count;
  }

  /**
   * The sound at slot of group 0, or null.
   */
  public final SoundEntry getEntry(int slot) {
    return findEntry(0, slot);
  }

  /**
   * Loads every variant of every sound into its unit.
   */
  public void prepare() {
    for (int i = 0; i < entries.size(); i++) {
      // Loading goes through getVariant, so each clip enters its unit on first use; entries whose
      // unit slot is empty give -1 and load nothing.
      load((SoundEntry) entries.get(i));
    }
  }

  /** Loads every variant of the sound into its unit. */
  private static void load(SoundEntry entry) {
    for (int v = 0; v < entry.getVariantCount(); v++) {
      entry.getVariant(v);
    }
  }

  /**
   * Plays the sound at slot of group 0 once.
   */
  public void play(int slot) {
    // Plays variant 0 at priority 2 with no listener; a missing entry, unit or clip means nothing
    // plays.
    start(findEntry(0, slot), 0, 2, false, null);
  }

  /**
   * Loads every sound whose states match a (type, id) pair of list (the nodes a frame shows), so
   * that it plays without delay when its slot is played.
   */
  public void play(DrawList list) {
    if (list == null) {
      return;
    }
    int count = list.size();
    for (int i = 0; i < count; i++) {
      int type = list.getType(i);
      int id = list.getId(i);
      for (int j = 0; j < entries.size(); j++) {
        SoundEntry entry = (SoundEntry) entries.get(j);
        // An entry that matches several pairs is loaded once per match.
        if (entry.matches(type, id)) {
          load(entry);
        }
      }
    }
  }

  public void applyTo(DrawList list) {
    play(list);
  }

  public void draw(DrawList list) {
    play(list);
  }

  /**
   * Carries out order. A unit order starts sound targetIndex of the unit in channel slot unitId;
   * a slot order updates the playing voice sourceIndex of that unit; a position order plays the
   * sound at (group y, slot x) of this table. The order's counter then counts the play and its
   * duration holds the clip length.
   */
  public void play(MoveOrder order) {
    Material clip = null;
    // A unitId of -1 selects the table path; any other value addresses a channel slot directly.
    if (order.unitId != -1) {
      UnitBase unit = channel.getUnit(order.unitId);
      if (unit == null) {
        // An empty slot returns before the counter changes, so the order counts nothing.
        return;
      }
      if (order.targetIndex != -1) {
        clip = clipOf(unit, order.targetIndex);
        // speedX, scaled by the player's gain, goes where start passes the volume, and speedY goes
        // where start passes 0.
        unit.acquire(order.targetIndex, order.speedX * gain, order.speedY, order.priority, order.repeat, order.listener);
      } else {
        // An update has no clip, so the duration below becomes 0.
        unit.update(order.sourceIndex, order.speedX * gain, order.speedY, order.priority, order.listener);
      }
    } else {
      // A y of -1 means group 0; for example, (x 4, y -1) plays the sound at group 0, slot 4.
      SoundEntry entry = findEntry(order.y == -1 ? 0 : order.y, order.x);
      clip = start(entry, 0, order.priority, order.repeat, order.listener);
    }
    // From here on the counter grows even when the table path found no entry; the duration is 0 in
    // that case, and also when the unit is not a UnitGroup.
    order.counter++;
    order.duration = clip == null ? 0 : clip.getDuration();
  }

  public void playNow(MoveOrder order) {
    play(order);
  }

  public void playOrder(MoveOrder order) {
    play(order);
  }

  /**
   * Stops every voice of the unit in channel slot group.
   */
  public void stop(int group) {
    if (channel.getUnit(group) != null) {
      channel.release(group);
    }
  }

  /**
   * Music: with id a live voice of the handle, that voice is updated; otherwise music slot is
   * started once and handle receives the new voice.
   */
  public void play(int slot, int id, UnitHandle handle) {
    playMusic(slot, id, 2, false, handle);
  }

  /**
   * Music: as play(slot, id, handle), with the priority and looping given.
   */
  public void playLooped(int slot, int id, int priority, boolean loop, UnitHandle handle) {
    playMusic(slot, id, priority, loop, handle);
  }

  private void playMusic(int slot, int id, int priority, boolean loop, UnitHandle handle) {
    // A live id means the voice already exists, so it is adjusted in place with the player's gain
    // and the same 0 that start passes; if the music slot is empty, nothing happens.
    if (UnitBase.isValid(id)) {
      UnitBase unit = channel.getUnit(MUSIC_GROUP);
      if (unit != null) {
        unit.update(id, gain, 0.0f, priority, handle);
      }
    } else {
      // Otherwise variant 0 of the music entry starts, and handle is passed along as the listener.
      start(findEntry(MUSIC_GROUP, slot), 0, priority, loop, handle);
    }
  }

  private Material start(SoundEntry entry, int variant, int priority, boolean loop, UnitListener listener) {
    if (entry == null) {
      return null;
    }
    UnitBase unit = channel.getUnit(entry.getId());
    if (unit == null) {
      return null;
    }
    // Resolves the clip, loading it on first use; -1 means there is no unit or the clip cannot be
    // loaded.
    int index = entry.getVariant(variant);
    if (index < 0) {
      return null;
    }
    unit.acquire(index, gain, 0.0f, priority, loop, listener);
    return clipOf(unit, index);
  }

  private static Material clipOf(UnitBase unit, int index) {
    // Only a UnitGroup can report its clip, so other units give null and a zero duration in
    // play(MoveOrder).
    return unit instanceof UnitGroup ? ((UnitGroup) unit).getMaterial(index) : null;
  }

  private SoundEntry findEntry(int group, int slot) {
    for (int i = 0; i < entries.size(); i++) {
      SoundEntry entry = (SoundEntry) entries.get(i);
      if (entry.getId() == group && entry.getSlot() == slot) {
        return entry;
      }
    }
    return null;
  }
}
