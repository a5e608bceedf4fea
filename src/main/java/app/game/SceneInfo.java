/*
 * A read-only view over an AppConfig in which each getter reads one fixed key. Nothing is cached,
 * so every call reads the config afresh.
 */
package app.game;

import app.config.AppConfig;

/**
 * What the app tells about itself: its subtitle, store and link URLs, the extra links of the
 * about screens (image and text ids), its type (1 for a VR build) and its state (3 once the
 * advert settings may be read). The host fills it from the build's values.
 */
public class SceneInfo {
    private final AppConfig values;

    /**
     * values holds APP_SUBTITLE, RATE_APP_URL, MORE_GAMES_URL, SERVICE_URL, LINK_URL,
     * LINK_IMAGE_IDS and LINK_TEXT_IDS (int arrays of equal length), TYPE and STATE.
     */
    public SceneInfo(AppConfig values) {
        this.values = values;
    }

    public final String getSubtitle() {
        return values.getString("APP_SUBTITLE");
    }

    public final String getRateAppUrl() {
        return values.getString("RATE_APP_URL");
    }

    /**
     * Another name for getRateAppUrl; both return the same key.
     */
    public final String getRateUrl() {
        return getRateAppUrl();
    }

    public final String getMoreGamesUrl() {
        return values.getString("MORE_GAMES_URL");
    }

    public final String getServiceUrl() {
        return values.getString("SERVICE_URL");
    }

    public final String getLinkUrl() {
        return values.getString("LINK_URL");
    }

    public final int getLinkCount() {
        int[] ids = values.get("LINK_IMAGE_IDS");
        // A missing LINK_IMAGE_IDS array gives a count of 0, so loops over the links run no times.
        return ids == null ? 0 : ids.length;
    }

    public final int getLinkImageId(int index) {
        int[] ids = values.get("LINK_IMAGE_IDS");
        // Unlike getLinkCount, there is no null check here: index must be below getLinkCount, or
        // the array access throws.
        return ids[index];
    }

    public final int getLinkTextId(int index) {
        // Uses the same position as the image id, but the count comes only from the image array,
        // so LINK_TEXT_IDS must be at least as long.
        int[] ids = values.get("LINK_TEXT_IDS");
        return ids[index];
    }

    public final int getType() {
        return values.getInt("TYPE");
    }

    public final int getState() {
        return values.getInt("STATE");
    }
}
