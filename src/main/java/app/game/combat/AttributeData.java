/*
 * Adds one counter to the base stats reporter. The counter is bumped through the config store that
 * the base class exposes via getStore, and the stat is skipped when there is no store.
 */
package app.game.combat;

import app.config.AppConfig;
import game.GameStatsReporter;

/**
 * The stats reporter of a running level. Besides the kill counters it counts the main-gun shots
 * fired, in the stat NUM_SHOTS_FIRED.
 */
public class AttributeData extends GameStatsReporter {

    public AttributeData(AppConfig settings, int maxEntries) {
        super(settings, maxEntries);
    }

    /**
     * Adds one shot. Without a store nothing is recorded.
     */
    public void incrementCount() {
        AppConfig store = getStore();
        if (store != null) {
            store.increment("NUM_SHOTS_FIRED");
        }
    }
}
