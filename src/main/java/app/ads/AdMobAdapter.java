/*
 * Base for AdMob ad adapters: it registers the network name "AdMob" with consent info built from
 * the game context, keeps the unit id and sets flags 512 and 64.
 */
package app.ads;

import app.consent.AdNetwork;
import app.consent.ConsentInfo;
import app.game.GameContext;

public abstract class AdMobAdapter extends AdNetwork {
    private final String adUnitId;

    public AdMobAdapter(GameContext context, String unitId) {
        super("AdMob", new ConsentInfo(context));
        this.adUnitId = unitId;
        setFlag(512 | 64);
    }
}
