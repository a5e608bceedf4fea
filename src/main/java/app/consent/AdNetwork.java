/*
 * Base for ad networks: holds a fixed name and consent object, plus a flag word that only gains
 * bits. Loading, drawing and hiding an ad for each scene are left to subclasses.
 */
package app.consent;

import app.draw.DrawList;
import app.game.GameScene;

/**
 * An ad network the advert manager shows ads from, with the player's privacy consent and flags.
 */
public abstract class AdNetwork {
    private final String name;
    private final ConsentInfo consent;
    private int flags;

    protected AdNetwork(String name, ConsentInfo consent) {
        this.name = name;
        this.consent = consent;
    }

    public final String getName() {
        return name;
    }

    public final ConsentInfo getConsent() {
        return consent;
    }

    public final void setFlag(int bits) {
        // Bits are only ORed in; nothing here clears them.
        flags |= bits;
    }

    public final boolean hasFlag(int bits) {
        // Needs every given bit: with flags 5, hasFlag(4) is true and hasFlag(6) is false.
        return (flags & bits) == bits;
    }

    /** Asks the network for an ad to show in a scene; false when it has none. */
    public abstract boolean loadAd(GameScene scene);

    /** Adds the drawing of the ad loaded for a scene to the scene's draw list. */
    public abstract void drawAd(GameScene scene, DrawList list);

    /** Drops the ad loaded for a scene. */
    public abstract void hideAd(GameScene scene);
}
