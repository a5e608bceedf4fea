/*
 * Creates the sound units and loads audio clips from the app's assets for the resource bank. The
 * constructor builds one SoundPool that every non-streamed clip shares. storeCached opens an
 * asset, reads its duration, and then either loads it into that pool or, for mp3, keeps only its
 * name and duration. Voices listed through addVoice and removeVoice are the ones setVolume updates
 * when a mode's volume changes. pause, resume and destroy act on the shared pool; after destroy
 * the pool is null and isReady reports false.
 */
package app.units;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import app.asset.AssetUtils;
import app.collection.EntityList;
import app.game.GameContext;
import app.log.Diagnostics;
import app.prefs.PreferenceKeys;
import app.resource.ResourceBank;
import app.resource.ResourceLoader;
import app.resource.ResourceRef;
import app.resource.ResourceSlot;
import app.ui.node.NodeContainer;

import java.io.IOException;

/**
 * The audio device: it makes the sound units (voice pools), loads clips as resource type 10 from
 * the app's assets and holds the volume of each mode (0 sound effects, 1 music). Short clips go
 * to one shared SoundPool; "mp3" clips are streamed.
 */
public class UnitHost extends NodeContainer implements ResourceLoader {

  /** Number of voices of a pool unit (target 1); other targets get one voice. */
  private static final int POOL_VOICES = 8;
  private static final String[] EXTENSIONS = { "ogg", "wav", "mp3" };

  /**
   * Per-mode parameters of the units.
   */
  public static final class Params {
    /** Volume of each mode, 0..1. */
    public final float[] values = { 1.0f, 1.0f };
  }

  public final Params params = new Params();

  private final Context context;
  private final ResourceBank bank;
  /**
   * The registered voices; setVolume casts every entry to Context2, so only Context2 objects may
   * be listed here.
   */
  private final EntityList voices = new EntityList(8, 8);
  private SoundPool pool;

  public UnitHost(GameContext game, Context context, ResourceBank bank) {
    super(game);
    this.context = context;
    this.bank = bank;
    AudioAttributes attributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build();
    // The stream limit equals POOL_VOICES, so the shared pool sounds at most as many clips at once
    // as a target-1 unit has voices.
    pool = new SoundPool.Builder().setMaxStreams(POOL_VOICES).setAudioAttributes(attributes).build();
  }

  /**
   * A new unit: target 1 is a pool of voices for sound effects, any other target a single voice.
   */
  public UnitBase addTarget(int targetId) {
    // For example, addTarget(1) gives a UnitGroup of 8 voices, while addTarget(0) or addTarget(2)
    // gives one of a single voice.
    return new UnitGroup(this, bank, targetId == 1 ? POOL_VOICES : 1);
  }

  public Context2 createContext(Material material) {
    return new Context2(this, material);
  }

  public final boolean isReady() {
    return pool != null;
  }

  /**
   * Sets the volume of a mode; playing voices follow at once.
   */
  public void setVolume(int mode, float volume) {
    // mode indexes values directly, so only 0 and 1 are valid and any other mode throws
    // ArrayIndexOutOfBoundsException; the value is stored before the loop, so each applyVolume
    // call runs after params already holds it.
    params.values[mode] = volume;
    int count = voices.size();
    for (int i = 0; i < count; i++) {
      ((Context2) voices.get(i)).applyVolume();
    }
  }

  public void pause() {
    if (pool != null) {
      pool.autoPause();
    }
  }

  public void resume() {
    if (pool != null) {
      pool.autoResume();
    }
  }

  void addVoice(Context2 voice) {
    voices.addUnique(voice);
  }

  void removeVoice(Context2 voice) {
    voices.remove(voice);
  }

  AssetFileDescriptor openAsset(String path) throws IOException {
    return AssetUtils.openAssetFd(context, path);
  }

  @Override
  public void destroy() {
    super.destroy();
    // The null check makes a second destroy harmless, and clearing the field turns pause and
    // resume into no-ops and makes isReady return false.
    if (pool != null) {
      pool.release();
      pool = null;
    }
  }

  // ---------------------------------------------------------------- clips (resource type 10)

  @Override
  public boolean handlesType(int type) {
    // Every other resource type is left to other loaders.
    return type == 10;
  }

  @Override
  public String[] getNames(int type) {
    // The shared array itself is returned, so a caller that writes into it changes the list for
    // every later call.
    return EXTENSIONS;
  }

  @Override
  public String getName(int type) {
    return EXTENSIONS[0];
  }

  @Override
  public void flush() {
  }

  /**
   * Loads the clip named by the slot. A missing file gives a null result.
   */
  @Override
  public void storeCached(ResourceSlot slot) throws IOException {
    String name = slot.getName();
    AssetFileDescriptor fd;
    // A failed open is logged and answered with a null result rather than thrown, so one missing
    // clip does not abort the load.
    try {
      fd = openAsset(name);
    } catch (IOException e) {
      Diagnostics.emit("SoundChannel", "load", name + " not found");
      slot.onResult(0, null);
      return;
    }
    // The duration is read from the open descriptor before the clip is loaded; an unknown duration
    // gives 0.
    int duration = readDuration(fd);
    Material material;
    // Streamed clips skip the pool: their Material gets no pool and sound id 0, only the name and
    // duration.
    if ("mp3".equals(PreferenceKeys.getExtension(name))) {
      material = new Material(name, null, 0, duration);
    } else {
      // The Material keeps the sound id that SoundPool.load returns for this descriptor, loaded
      // with priority 1.
      material = new Material(name, pool, pool.load(fd, 1), duration);
    }
    fd.close();
    slot.onResult(0, material);
  }

  /**
   * Clips cannot be written.
   */
  @Override
  public void loadData(ResourceSlot slot, Object data, ResourceRef ref) throws IOException {
    // Writing is not supported, so every request is answered at once with Boolean.FALSE.
    slot.onResult(2, Boolean.FALSE);
  }

  private static int readDuration(AssetFileDescriptor fd) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
      // The metadata duration is a string of milliseconds; a missing value gives 0, and a value
      // parseInt rejects throws NumberFormatException, which the catch below also turns into 0.
      String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      return ms == null ? 0 : Integer.parseInt(ms);
    } catch (RuntimeException e) {
      return 0;
    } finally {
      // A failure while releasing is swallowed so that it cannot replace the duration already
      // being returned.
      try {
        retriever.release();
      } catch (Exception e) {
        // nothing more to free
      }
    }
  }
}
