/*
 * Describes one loaded clip: a unique id, its asset name, and either a SoundPool sound id or, when
 * no pool is given, a stream that is opened by name.
 */
package app.units;

import android.media.SoundPool;
import app.util.Destroyable;

/**
 * A loaded sound clip (resource type 10). Short clips are held by the SoundPool; streamed ones
 * (music) keep only their asset path and are played by a MediaPlayer.
 */
public class Material implements Destroyable {
  /**
   * The counter is shared by all clips, so ids start at 1 and each new clip gets the next one.
   */
  private static int nextId = 1;

  private final int id;
  private final String name;
  private final SoundPool pool;
  private final int soundId;
  private final int duration;

  Material(String name, SoundPool pool, int soundId, int duration) {
    this.id = nextId++;
    this.name = name;
    this.pool = pool;
    this.soundId = soundId;
    this.duration = duration;
  }

  public final int getId() {
    return id;
  }

  public final String getName() {
    return name;
  }

  /**
   * True for a clip played from its file rather than from the SoundPool.
   */
  public final boolean isStream() {
    return pool == null;
  }

  final SoundPool getPool() {
    return pool;
  }

  final int getSoundId() {
    return soundId;
  }

  /**
   * Length in milliseconds, or 0 when unknown.
   */
  public final int getDuration() {
    return duration;
  }

  @Override
  public void destroy() {
    // Streamed clips hold nothing in a pool, so only pool clips are unloaded.
    if (pool != null) {
      pool.unload(soundId);
    }
  }
}
