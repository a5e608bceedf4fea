/*
 * Defaults come from populateDefaults, values are read and written under a per-slot preference
 * key, and applySetting pushes each change to the locale manager, sound channel, renderer or
 * advert manager. loadSetting and save share the slot name and a settings version, so a save
 * writes only when the version moved since the last load or save. Integer settings go through
 * setIntSetting, which bounds them with getMinValue and getMaxValue, and scale maps the 0 to 9
 * steps onto a float range.
 */
package app.game;

import app.config.AppConfig;
import app.consent.AdvertManager;
import app.graphics.Layer;
import app.locale.LocaleUtil;
import app.log.Diagnostics;
import app.math.MathUtil;
import app.render.Renderer3D;
import app.render.SurfaceRenderer;
import app.resource.PreferenceStore;
import app.resource.ResourceBank;
import app.settings.SettingsListener;
import app.prefs.PreferenceKeys;

import java.util.Hashtable;

/**
 * Game settings with their default values, persisted through the preference store.
 */
public class GameSettings extends AppConfig implements SettingsListener, ApplicationSettings {

	protected final GameContext context;
	/**
	 * Settings version at the last successful load or save; saveSettingIfChanged compares the
	 * current version against it.
	 */
	private int lastSettingsVersion = 0;
	/**
	 * Device locale matched by resolveLocale, or null; loadSetting uses it to override a different
	 * saved LOCALE when locale change is disabled.
	 */
	private String locale;
	/**
	 * Slot name used by save; "0" until loadSetting records another.
	 */
	private String slot = "0";

	public GameSettings(GameApp app) {
		super(0x10);
		this.context = app.getGameContext();
		loadDefaults();
		initSettings();
	}

	protected final GameContext getContext() { return context; }

	/**
	 * The key name is "preferences_" followed by the prefix, or just "preferences" for null; slot
	 * "2" gives "preferences_2".
	 */
	protected static String preferenceKey(String prefix) {
		return PreferenceKeys.key("dpsf", prefix != null ? ("preferences_" + prefix) : "preferences", null);
	}

	/**
	 * Both volumes default to 7 of 9, sensitivity to 4 and DEPTH_3D to what getDepth3DDefault
	 * derives from the stereo mode; vibration and graphics detail copy the app's values, and the
	 * privacy status starts as unknown.
	 */
	@Override
	protected void populateDefaults(Hashtable pairs) {
		super.populateDefaults(pairs);
		GameContext ctx = getContext();
		GameApp app = ctx.getApp();
		ctx.getDeviceConfig();
		AppConfig eng = app.getConfig();
		Integer seven = Integer.valueOf(7);
		pairs.put("SOUND_VOLUME", seven);
		pairs.put("SOUND_VOLUME_BACKGROUND", seven);
		pairs.put("VIBRATION_ENABLED", eng.getValue("VIBRATION_ENABLED"));
		pairs.put("ACCELEROMETER_SENSITIVITY", Integer.valueOf(4));
		pairs.put("DEPTH_3D", Integer.valueOf(getDepth3DDefault("DEPTH_3D")));
		pairs.put("GFX_DETAIL", app.getGfxDetail());
		pairs.put("BSTAT_HEIGHT", Float.valueOf(1.65f));
		pairs.put("BSTAT_IPD", Float.valueOf(0.065f));
		pairs.put("BSTAT_HANDEDNESS", Integer.valueOf(1));
		pairs.put("LOCALE", resolveLocale());
		pairs.put("AdvertPrivacyStatus", "PrivacyStatusUnknown");
	}

	/**
	 * Starts from the first enabled locale; with more than one, a match for the device locale wins
	 * and is also stored in locale. With a single enabled locale the device locale is never
	 * consulted.
	 */
	private String resolveLocale() {
		String[] locales = LocaleUtil.splitLocales(getContext().getApp().getConfig().getString(
				"LOCALES_ENABLED"));
		String selectedLocale = locales[0];
		if (locales.length > 1) {
			String matched = LocaleUtil.findLocale(locales, getContext().getDeviceConfig().getString("DEVICE_LOCALE"));
			if (matched != null) {
				locale = matched;
				selectedLocale = matched;
			}
		}
		return selectedLocale;
	}

	/**
	 * Slot "0" falls back to the plain "preferences" key when its own key loads nothing. On
	 * success the version is recorded, so an immediate save writes nothing, and a matched device
	 * locale replaces a different saved LOCALE unless LOCALE_CHANGE_ENABLED is set.
	 */
	final boolean loadSetting(String name) {
		slot = name;
		GameContext ctx = getContext();
		int flags = 0xb;
		ResourceBank bank = ctx.getResourceBank();
		boolean loaded = PreferenceStore.load(this, bank, preferenceKey(name), flags, 0,
			null);
		if (!loaded && name.equals("0")) {
			loaded = PreferenceStore.load(this, bank, preferenceKey(null), flags, 0,
				null);
		}
		if (loaded) {
			lastSettingsVersion = getSettingsVersion();
			if (locale != null && !ctx.getApp().getConfig().isEnabled("LOCALE_CHANGE_ENABLED") && !getString(
					"LOCALE").equals(locale)) {
				applySetting("LOCALE", locale);
			}
		}
		return loaded;
	}

	/**
	 * Unchanged settings count as saved without writing. The version is recorded only when the
	 * write succeeds, so a failed save is tried again next time.
	 */
	final boolean saveSettingIfChanged(String name) {
		boolean saved;
		int currentVersion = getSettingsVersion();
		if (lastSettingsVersion == currentVersion) {
			saved = true;
		} else {
			GameContext ctx = getContext();
			saved = PreferenceStore.save(this, ctx.getResourceBank(), preferenceKey(name), 0xb,
				0, null);
			if (saved) {
				lastSettingsVersion = currentVersion;
			}
		}
		return saved;
	}

	/**
	 * A changed value (a player's choice, or one read back from the saved settings) goes to the
	 * log.
	 */
	@Override
	public void applySetting(String key, Object value) {
		// The old value is read before super.applySetting replaces it; the change is logged only
		// when both values are non-null and differ.
		Object old = getValue(key);
		super.applySetting(key, value);
		if (old != null && value != null && !old.equals(value)) {
			Diagnostics.emit("GameSettings", "applySetting", key + "=" + value);
		}
		GameContext ctx = getContext();
		if (key.equals("LOCALE")) {
			ctx.getLocaleManager().setLocale((String)value);
		} else if (key.equals("SOUND_VOLUME")) {
			if (ctx.getSoundChannel() != null) {
				// Volume steps 0 to 9 become 0.0 to 1.0; the default 7 gives about 0.78.
				ctx.getSoundChannel().setVolume(0, ((Integer)value).intValue() / 9.0f);
			}
		} else if (key.equals("SOUND_VOLUME_BACKGROUND")) {
			if (ctx.getSoundChannel() != null) {
				ctx.getSoundChannel().setVolume(1, ((Integer)value).intValue() / 9.0f);
			}
		} else if (key.equals("DEPTH_3D")) {
			SurfaceRenderer surf = ctx.getRenderer();
			if (surf != null) {
				// A DEPTH_3D of 6 becomes a texture quality of about 0.67, after which the active
				// 3D renderer redraws.
				float depth = scale(((Integer)value).intValue(), 0.0f, 1.0f);
				surf.getTextureCache().setQuality(depth);
				Renderer3D r3d = (Renderer3D) surf.getActiveRenderer();
				if (r3d != null) {
					r3d.redrawTarget();
				}
			}
		} else if (key.equals("AdvertPrivacyStatus")) {
			AdvertManager am = ctx.getAdvertManager();
			if (am != null) {
				// PrivacyStatusUnknown matches neither branch, so the manager's status stays as it
				// is.
				if (value.equals("PrivacyStatusNonPersonalized")) {
					am.setPrivacyStatus(1);
				} else if (value.equals("PrivacyStatusPersonalized")) {
					am.setPrivacyStatus(2);
				}
			}
		}
	}

	/**
	 * Linear map of a 0 to 9 step onto min..max, without clamping. Example: scale(3, 0, 1) is
	 * about 0.333 and scale(9, 2, 4) is 4.
	 */
	protected float scale(int value, float min, float max) {
		return min + ((max - min) * value) / 9.0f;
	}

	/**
	 * Only DEPTH_3D can get a non-zero default, and only with STEREO_3D_ENABLED and a renderer:
	 * stereo type 4 gives 6, an alpha format type gives 9, anything else 0.
	 */
	protected int getDepth3DDefault(String key) {
		if (key.equals("DEPTH_3D")) {
			GameContext ctx = getContext();
			AppConfig eng = ctx.getApp().getConfig();
			SurfaceRenderer renderer = ctx.getRenderer();
			if (eng.isEnabled("STEREO_3D_ENABLED") && renderer != null) {
				int stereoType = renderer.getSettings().getInt("stereo3DType");
				if (stereoType == 4) {
					return 6;
				} else if (Layer.isAlphaFormat(stereoType)) {
					return 9;
				} else {
					return 0;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 9 for the two volumes, sensitivity and DEPTH_3D; 0 for every other key.
	 */
	public int getMaxValue(String key) {
		return (key.equals("SOUND_VOLUME") || key.equals("SOUND_VOLUME_BACKGROUND") || key
			.equals("ACCELEROMETER_SENSITIVITY") || key.equals("DEPTH_3D")) ? 9 : 0;
	}

	/**
	 * Returns 0 for every key.
	 */
	public int getMinValue(String key) {
		if (!key.equals("SOUND_VOLUME") && !key.equals("SOUND_VOLUME_BACKGROUND") && !key.equals(
				"ACCELEROMETER_SENSITIVITY")) {
			return key.equals("DEPTH_3D") ? 0 : 0;
		}
		return 0;
	}

	public float getScaledValue(String key, float min, float max) {
		return scale(getIntSetting(key), min, max);
	}

	/**
	 * Reads, adds and stores through setIntSetting, so the result gets the same bounds.
	 */
	public void increment(String key, int delta) {
		setIntSetting(key, getIntSetting(key) + delta);
	}

	/**
	 * Passes the value with the key's range from getMinValue and getMaxValue to MathUtil.clampInt
	 * before storing it; for SOUND_VOLUME that range is 0 to 9.
	 */
	public void setIntSetting(String key, int value) {
		setPreference(key, MathUtil.clampInt(value, getMinValue(key), getMaxValue(key)));
	}

	/**
	 * Stores the derived DEPTH_3D default, or 0 for any other key.
	 */
	public final void putDepthDefault(String key) {
		setPreference(key, getDepth3DDefault(key));
	}

	public final void putMinDefault(String key) {
		setPreference(key, getMinValue(key));
	}

	@Override
	public final void putIntSetting(String key, int value) {
		setIntSetting(key, value);
	}

	public final int getIntValue(String key) {
		return getIntSetting(key);
	}

	public final void setIntValue(String key, int value) {
		setIntSetting(key, value);
	}

	public final float getNormalized(String key, float min, float max) {
		return getScaledValue(key, min, max);
	}

	/**
	 * Turns the stereo depth effect on at the DEPTH_3D setting or off, leaving the setting as it
	 * is.
	 */
	public void setDepthEnabled(boolean enabled) {
		SurfaceRenderer surf = getContext().getRenderer();
		if (surf != null) {
			surf.getTextureCache().setQuality(enabled ? scale(getIntSetting("DEPTH_3D"), 0.0f, 1.0f) : 0.0f);
		}
	}

	/**
	 * Writes the settings of the slot last loaded, when they changed.
	 */
	@Override
	public boolean save() {
		return saveSettingIfChanged(slot);
	}
}
