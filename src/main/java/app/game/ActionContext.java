/*
 * Holds one player's settings, values and attributes, and on every call chooses where the values
 * live: the session tracker's config when the context has a session, or the object's own AppConfig
 * otherwise. load reads the slot and records the values' settings version, and flushSettings
 * compares against that version so values are written only after a change. Before load the saved
 * version is -1, so a flush writes the values unless their version also reads -1.
 */
package app.game;

import analytics.SessionTracker;
import app.attributes.AttributeArray;
import app.config.AppConfig;
import app.prefs.PreferenceKeys;
import app.resource.PreferenceStore;

/**
 * The persistent state of one player of the app, named by a slot such as "0": the user
 * settings, kept in the files as "preferences_<slot>", and the app values (rate prompts, counts,
 * results), which are the session tracker's values when the app has one and are otherwise kept as
 * "values_<slot>". Store validators and scenes read the state through this type.
 */
public abstract class ActionContext {
    private final GameContext context;
    private final String name;
    private final GameSettings settings;
    private final AppConfig ownValues;
    private final AttributeArray attributes = new AttributeArray();
    private int savedValuesVersion = -1;

    protected ActionContext(GameContext context, String name, GameSettings settings) {
        this.context = context;
        this.name = name;
        this.settings = settings;
        // Used only while the context has no session, as getValues shows.
        this.ownValues = new AppConfig(16);
    }

    public final GameContext getContext() {
        return context;
    }

    /**
     * The player slot, e.g. "0".
     */
    public final String getName() {
        return name;
    }

    public final GameSettings getSettings() {
        return settings;
    }

    public final GameSettings get() {
        return settings;
    }

    public final GameSettings getConfig() {
        return settings;
    }

    /**
     * The app values of the player.
     */
    public final AppConfig getValues() {
        SessionTracker session = context.getSession();
        // Chosen per call, so a session set after load redirects reads and writes to the tracker's
        // config.
        return session != null ? session.getConfig() : ownValues;
    }

    public final AppConfig getPreferences() {
        return getValues();
    }

    public final AppConfig getStore() {
        return getValues();
    }

    public final AppConfig getProgressConfig() {
        return getValues();
    }

    public final SessionTracker getStatistics() {
        return context.getSession();
    }

    /**
     * The attribute strings of the player, such as the home URIs of the cloud services.
     */
    public final AttributeArray getAttributes() {
        return attributes;
    }

    /**
     * Reads the settings and values of the slot from the files; absent records leave the
     * defaults.
     */
    public void load() {
        settings.loadSetting(name);
        if (context.getSession() == null) {
            // With a session nothing is read here; the tracker's config is used as it is.
            PreferenceStore.load(ownValues, context.getResourceBank(), valuesKey(), 11, 0, null);
        }
        // Recording the version after reading makes the values just loaded count as saved.
        savedValuesVersion = getValues().getSettingsVersion();
    }

    /**
     * Writes the settings and values that changed since they were last read or written.
     */
    public void flushSettings() {
        settings.saveSettingIfChanged(name);
        AppConfig values = getValues();
        int version = values.getSettingsVersion();
        if (version != savedValuesVersion) {
            SessionTracker session = context.getSession();
            // With a session, the result of initSession stands for the save; without one, the
            // values go to the file under valuesKey.
            boolean saved = session != null ? session.initSession()
                    : PreferenceStore.save(ownValues, context.getResourceBank(), valuesKey(), 11, 0, null);
            // On failure the saved version stays as it was, so the next flush tries again.
            if (saved) {
                savedValuesVersion = version;
            }
        }
    }

    private String valuesKey() {
        // Built on each call from the slot name; slot "0" gives a key made from "values_0".
        return PreferenceKeys.build("dpsf", "values_" + name, null);
    }
}
