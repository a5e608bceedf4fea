/*
 * Decides from stored values and config limits whether a prompt should be shown again.
 */
package app.ui2;

import app.config.AppConfig;
import app.game.GameApp;
import app.game.GameContext;

/**
 * Timing of the app's prompts (rate the app, more games). A prompt's status value is null before
 * it was answered, "Later" after a postponement, "Never" when refused, anything else once done.
 */
public abstract class Material
{

    /**
     * A refused prompt never shows again. A done prompt shows again only with a done duration,
     * once that much time has passed since statusKey's time (timeKey). Otherwise the prompt is due
     * when the later duration has passed and the player has completed at least the configured
     * number of levels (the NumLevelsCompleted value).
     */
    public static boolean shouldPrompt(GameContext context, String statusKey, String timeKey, String laterDurationKey, String doneDurationKey, String numLevelsKey)
    {
        GameApp app = context.getApp();
        AppConfig values = app.getState().getValues();
        AppConfig config = app.getConfig();
        String status = values.getString(statusKey);
        if("Never".equals(status))
            return false;
        // Times are milliseconds from System.currentTimeMillis, so the configured durations must
        // be in milliseconds too.
        long elapsed = System.currentTimeMillis() - values.getLong(timeKey);
        // A null status skips this branch just like "Later", so an unanswered prompt waits for the
        // same duration and level count.
        if(status != null && !"Later".equals(status))
            return doneDurationKey != null && elapsed >= config.getLong(doneDurationKey);
        // For example, a status of "Later" set 3 days ago, a 2-day later duration, and 5 levels
        // completed against 3 required: both tests pass and the prompt is due.
        return elapsed >= config.getLong(laterDurationKey) && values.getInt("NumLevelsCompleted") >= config.getInt(numLevelsKey);
    }
}
