/*
 * Every ad load fails (loadAd gives false), and drawing or hiding an ad does nothing.
 */
package stubs;

import app.ads.AdMobAdapter;
import app.draw.DrawList;
import app.game.GameContext;
import app.game.GameScene;

/**
 * Stands in for the AdMob ad network behind {@link AdMobAdapter}, which cannot be reached here:
 * it loads no ads.
 */
public class AdMobNetwork extends AdMobAdapter {

    public AdMobNetwork(GameContext context, String unitId) {
        super(context, unitId);
    }

    @Override
    public boolean loadAd(GameScene scene) {
        return false;
    }

    @Override
    public void drawAd(GameScene scene, DrawList list) {
    }

    @Override
    public void hideAd(GameScene scene) {
    }
}
