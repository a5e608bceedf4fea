/*
 * Int settings read and written by string key, plus applySetting for values of any type.
 */
package app.game;

/**
 * The user settings as scenes adjust them; GameSettings implements it.
 */
public interface ApplicationSettings {
    int getIntSetting(String key);

    void putIntSetting(String key, int value);

    void putMinDefault(String key);

    void applySetting(String key, Object value);
}
