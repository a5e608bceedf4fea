/*
 * Keeps an app-usage record in an AppConfig that is loaded from and saved to the preference store
 * under one tracking key. It also counts the events passed through track and trackScreen. The
 * constructor loads the stored values, seeds or bumps the run number, then saves. destroy stamps
 * the stop time and saves again. Event reporting goes to hooks that do nothing here, while this
 * class keeps the count and the stored values.
 */
package analytics;

import app.config.AppConfig;
import app.config.LevelConfig;
import app.prefs.PreferenceKeys;
import app.resource.PreferenceStore;
import app.resource.ResourceBank;
import app.settings.SettingsListener;
import app.util.Destroyable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SessionTracker implements Destroyable, SettingsListener, LevelConfig {
    /**
     * Built once and shared by the load in initStore and the save in initSession, so both use the
     * same preference entry.
     */
    protected static final String trackingKey = PreferenceKeys.buildKey("dpsf", "analytics", null);

    protected final AppConfig values;
    protected String appName, appVersion;
    protected final String prefix;
    private final ResourceBank store;
    private int eventCount;

    /**
     * isOverLimit turns true only once the count passes this value, at the 33rd counted event.
     */
    private int eventLimit = 32;

    public SessionTracker(ResourceBank store) {
        this.store = store;
        prefix = null;
        values = new AppConfig(4);
        initStore();
        // A missing run number marks the first run: it starts at 0 and the first start time is
        // stamped. Later runs count up, so the third run reports 2.
        if (values.get("AppRunNumber") == null) {
            values.putInt("AppRunNumber", 0);
            values.putLong("AppStartTimeFirst", System.currentTimeMillis());
        } else {
            values.putInt("AppRunNumber", values.getInt("AppRunNumber") + 1);
        }
        // Saves the updated run number right after it changes, before any event is tracked.
        initSession();
    }

    public void writeTo(DataOutput output) throws IOException {
        values.write(output);
    }

    public final void resetCounter() {
        if (canReset()) {
            eventCount = 0;
        }
    }

    public boolean isOverLimit() {
        return eventCount > eventLimit;
    }

    public boolean hasEvents() {
        return eventCount > 0;
    }

    protected boolean canReset() { return true; }

    public final void destroy() {
        // resetCounter still defers to canReset, so a subclass that refuses keeps its count across
        // destroy.
        if (hasEvents()) {
            resetCounter();
        }
        recordStop();
        initSession();
    }

    public void onEvent(String category, String action, String label, int count) {
    }

    protected void onView(String screen) {
    }

    public final void flush() {
        onFlush();
    }

    protected void onFlush() {
    }

    public boolean isPaused() {
        return false;
    }

    public boolean initStore() {
        return PreferenceStore.load(this, store,
                trackingKey, 11, 0, null);
    }

    public void track(String eventType, String param1, String param2, int param3) {
        // Every call is counted, whatever the hook does. A set prefix is joined with a dot here
        // but concatenated directly in trackScreen.
        onEvent(prefix != null ? (prefix + "." + eventType) : eventType, param1, param2, param3);
        ++eventCount;
    }

    public final AppConfig getConfig() {
        return values;
    }

    public final void trackScreen(String screenName) {
        onView(prefix != null ? prefix + screenName : screenName);
        ++eventCount;
    }

    protected void recordStop() {
        values.putLong("AppStopTimeLast", System.currentTimeMillis());
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public boolean initSession() {
        return PreferenceStore.save(this, store,
                trackingKey, 11, 0, null);
    }

    public void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public final void start() {
        onStart();
        track("App", "START", "" + this.values.getInt("AppRunNumber"), 0);
    }

    public final void stop() {
        onStop();
    }

    /**
     * Counts one more of a named event in the stored values (the first makes 1) and tracks it
     * with the new count as the label; the count is saved with the values.
     */
    public final void recordEvent(String name) {
        int count = values.get(name) == null ? 1 : values.getInt(name) + 1;
        values.putInt(name, count);
        track("App", name, "" + count, 0);
    }

    public void readFrom(DataInput input) throws IOException {
        values.read(input);
    }
}
