/*
 * Controls one sound voice over two backends: SoundPool clips addressed by stream id, or
 * MediaPlayer streams for clips that have no pool. start releases any earlier play, readies the
 * voice and registers it with the host, while stop, pause and resume act only from the right
 * state. update, run once per frame, ends one-shot clips and reapplies the gain, which combines
 * the voice volume, the host's value for its mode, and the pan.
 */
package app.units;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import app.collection.EntityList;
import app.log.Diagnostics;

/**
 * One voice of a UnitGroup: a clip played through the SoundPool, or a streamed clip played
 * through a MediaPlayer. States: 0 not prepared, 1 stopped, 2 paused, 3 playing.
 */
public class Context2 {
  /**
   * A voice playing a loop is exclusive: a repeated looped request (another unit's engine) is not
   * restarted, and takes the voice over only when louder than its volume, threshold.
   */
  public boolean exclusive;
  public float threshold;

  private final UnitHost host;
  private final Material material;
  private int mode;
  private int state;
  private float volume = 1.0f;
  private float pan;
  private boolean loop;
  private int streamId;
  private MediaPlayer player;
  private long endTime;

  Context2(UnitHost host, Material material) {
    this.host = host;
    this.material = material;
  }

  /**
   * Index of the voice playing material in list, or -1.
   */
  public static int indexOf(EntityList list, Material material) {
    int count = list.size();
    for (int i = 0; i < count; i++) {
      Context2 voice = (Context2) list.get(i);
      // Voices are matched by identity and null entries are skipped; the first match wins.
      if (voice != null && voice.material == material) {
        return i;
      }
    }
    return -1;
  }

  public final Material getMaterial() {
    return material;
  }

  public final int getState() {
    return state;
  }

  /**
   * The volume mode: 0 sound effects, 1 music.
   */
  public void setMode(int mode) {
    this.mode = mode;
    applyVolume();
  }

  /**
   * volume is the gain (0..1), pan the balance from -1 (left) to 1 (right).
   */
  public void setValues(float volume, float pan) {
    // threshold follows every volume set here, so a looped voice's takeover level is always its
    // latest volume.
    this.volume = threshold = volume;
    this.pan = pan;
    applyVolume();
  }

  public void prepare() {
    if (state == 0) {
      state = 1;
    }
  }

  /**
   * Starts the clip from its beginning; loop repeats it until stopped.
   */
  public void start(boolean loop) {
    // Any earlier play is released first, so a restart never leaves an old stream or player
    // running.
    stop();
    prepare();
    this.loop = exclusive = loop;
    float left = leftGain();
    float right = rightGain();
    if (material.isStream()) {
      try {
        AssetFileDescriptor fd = host.openAsset(material.getName());
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // The descriptor is closed as soon as the data source is set, because the player no longer
        // needs it once setDataSource has returned.
        fd.close();
        mp.setLooping(loop);
        mp.setVolume(left, right);
        mp.prepare();
        mp.start();
        player = mp;
      } catch (Exception e) {
        Diagnostics.emit("SoundChannel", "play", material.getName() + " failed: " + e);
        return;
      }
    } else {
      // The SoundPool gets priority 1 and rate 1.0; loop -1 repeats until stopped, and 0 plays
      // once.
      streamId = material.getPool().play(material.getSoundId(), left, right, 1, loop ? -1 : 0, 1.0f);
    }
    int duration = material.getDuration();
    // With a duration of 0 (unknown), endTime is the current time, so the first non-loop update
    // already treats the clip as done.
    endTime = System.currentTimeMillis() + duration;
    state = 3;
    host.addVoice(this);
    Diagnostics.emit("SoundChannel", "play", material.getName() + (loop ? " (loop)" : ""));
  }

  public void stop() {
    // Only paused or playing voices hold a stream or a player; a stopped or unprepared voice is
    // left as it is.
    if (state >= 2) {
      if (player != null) {
        player.stop();
        player.release();
        player = null;
      } else {
        material.getPool().stop(streamId);
      }
      state = 1;
      host.removeVoice(this);
    }
  }

  public void pause() {
    if (state == 3) {
      if (player != null) {
        player.pause();
      } else {
        material.getPool().pause(streamId);
      }
      state = 2;
    }
  }

  public void resume() {
    if (state == 2) {
      if (player != null) {
        player.start();
      } else {
        material.getPool().resume(streamId);
      }
      state = 3;
    }
  }

  /**
   * Ends a clip that played once through (its length known or not), and follows the volume of
   * its mode.
   */
  public void update() {
    if (state == 3 && !loop) {
      // Looped voices never end here; a streamed clip ends when its player stops, and a pool clip
      // when its end time passes.
      boolean done = player != null ? !player.isPlaying() : System.currentTimeMillis() >= endTime;
      if (done) {
        if (player == null && material.getDuration() <= 0) {
          // Unknown length: the pool plays the clip out, only the voice is freed.
          state = 1;
          host.removeVoice(this);
        } else {
          stop();
        }
        return;
      }
    }
    applyVolume();
  }

  public void destroy() {
    stop();
    // The state goes back to 0 so that a later prepare or start readies the voice again.
    state = 0;
  }

  void applyVolume() {
    // Unprepared and stopped voices have no stream whose volume could be set.
    if (state < 2) {
      return;
    }
    if (player != null) {
      player.setVolume(leftGain(), rightGain());
    } else {
      material.getPool().setVolume(streamId, leftGain(), rightGain());
    }
  }

  private float gain() {
    // For example, a volume of 0.8 with a host value of 0.5 for this mode gives 0.4; mode indexes
    // the host's value array.
    return volume * host.params.values[mode];
  }

  private float leftGain() {
    // Pan attenuates only the far side: a pan of 0.5 gives the left side 0.5 and the right side
    // 1.0 times the gain, while a pan of 0 leaves both at full gain.
    return gain() * Math.min(1.0f, 1.0f - pan);
  }

  private float rightGain() {
    return gain() * Math.min(1.0f, 1.0f + pan);
  }
}
