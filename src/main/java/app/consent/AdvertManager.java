/*
 * Holds the list of ad networks and at most one shown ad, tracked as the pair shownNetwork and
 * shownScene. Scene callbacks drive it in order: onSceneOpened drops any shown ad and asks the
 * networks in turn until one loads; prepareSnapshot draws that ad into its scene's list;
 * onSceneDrawn or onSceneSuspended drop it. The privacy status it keeps is pushed to each
 * network's ConsentInfo, both when the status is set and when a network is added later.
 */
package app.consent;

import app.collection.EntityList;
import app.draw.DrawList;
import app.game.GameContext;
import app.game.GameScene;
import app.log.Diagnostics;
import app.ui2.ConsentOptions;
import app.ui2.ExtrasMenuScreen;
import store.StoreCatalog;
import ui.scene.SceneBase;

/**
 * Shows ads from its ad networks in the game's scenes: an ad is asked for when a scene opens and
 * dropped when the scene is suspended. Ads are off once "remove_adverts" is bought. It hands the
 * player's privacy consent to the networks, and keeps the menu and consent options the ad
 * screens show and the scenes that are paused.
 */
public class AdvertManager {
    protected final GameContext context;
    /**
     * Asked in insertion order, so an earlier network wins when several have an ad.
     */
    private final EntityList networks = new EntityList(1, 2);
    /**
     * Holds each registered scene once, because register skips duplicates.
     */
    private final EntityList pausedScenes = new EntityList(2, 2);
    private ExtrasMenuScreen menu;
    private ConsentOptions options;
    /**
     * Starts at 0, the unknown status, until setPrivacyStatus is called.
     */
    private int privacyStatus;

    /** The network whose ad is shown, and the scene it is shown in. */
    private AdNetwork shownNetwork;
    private GameScene shownScene;

    public AdvertManager(GameContext context) {
        this.context = context;
    }

    public void addNetwork(AdNetwork network) {
        // Applied before the network is added, so a late network starts with the status already
        // chosen.
        network.getConsent().setStatus(privacyStatus);
        networks.add(network);
    }

    /** True when there is an ad network, so the ad privacy screens are offered. */
    public boolean isAvailable() {
        return networks.size() > 0;
    }

    /** The names of the ad networks, which the privacy screen lists; null when there is none. */
    public String[] getPublishers() {
        final int count = networks.size();
        if (count == 0) {
            // Returns null rather than an empty array, so callers must check for null before
            // reading the length.
            return null;
        }
        final String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = ((AdNetwork)networks.get(i)).getName();
        }
        return names;
    }

    /** True when ads are to be shown: there is a network and ads have not been bought off. */
    public boolean isEnabled() {
        final StoreCatalog catalog = context.getCatalog();
        // A missing catalog counts as not purchased, so ads stay on whenever networks exist.
        return isAvailable() && !((catalog != null) && catalog.isPurchased("remove_adverts"));
    }

    /** True once the manager has its menu and consent options. */
    public boolean isReady() {
        return (menu != null) && (options != null);
    }

    /** Hands the player's answer (see {@link ConsentInfo}) to every network. */
    public void setPrivacyStatus(int status) {
        Diagnostics.emit("AdvertManager", "setPrivacyStatus", String.valueOf(status));
        privacyStatus = status;
        for (int i = 0, count = networks.size(); i < count; i++) {
            ((AdNetwork)networks.get(i)).getConsent().setStatus(status);
        }
    }

    /** Asks the networks, in order, for an ad to show in a newly opened scene. */
    public void onSceneOpened(GameScene scene) {
        // The previous ad is dropped first, even when ads turn out to be off, so at most one ad is
        // ever held.
        hideAd();
        if (!isEnabled()) {
            return;
        }
        for (int i = 0, count = networks.size(); i < count; i++) {
            final AdNetwork network = (AdNetwork)networks.get(i);
            // The first network that returns true is kept and later ones are not asked; when none
            // does, no ad is shown.
            if (network.loadAd(scene)) {
                shownNetwork = network;
                shownScene = scene;
                return;
            }
        }
    }

    /** Drops the ad when ads were bought off while it was shown. */
    public void onSceneDrawn(GameScene scene) {
        // Checked on every draw of the ad's scene, so a purchase made while the ad is up takes
        // effect at the next draw.
        if ((shownScene == scene) && !isEnabled()) {
            hideAd();
        }
    }

    /** Adds the ad shown in a scene to the scene's draw list. */
    public void prepareSnapshot(GameScene scene, DrawList list) {
        if (shownScene == scene) {
            // scene must not be null: with no ad shown, shownScene is null, so a null scene would
            // match and reach a null shownNetwork.
            shownNetwork.drawAd(scene, list);
        }
    }

    public void onSceneSuspended(GameScene scene) {
        if (shownScene == scene) {
            hideAd();
        }
    }

    private void hideAd() {
        // Both fields are cleared together, so they are always null or non-null at the same time.
        if (shownNetwork != null) {
            shownNetwork.hideAd(shownScene);
            shownNetwork = null;
            shownScene = null;
        }
    }

    /** True while an ad is shown. */
    public boolean isShowingAd() {
        return shownNetwork != null;
    }

    /** Keeps a scene that has been paused. */
    public void register(SceneBase scene) {
        // The contains check keeps a scene from being listed twice.
        if (!pausedScenes.contains(scene)) {
            pausedScenes.add(scene);
        }
    }

    /** Forgets a scene that has been resumed. */
    public void unregister(SceneBase scene) {
        pausedScenes.remove(scene);
    }

    public void setMenu(ExtrasMenuScreen menu) {
        this.menu = menu;
    }

    public void setOptions(ConsentOptions options) {
        this.options = options;
    }
}
