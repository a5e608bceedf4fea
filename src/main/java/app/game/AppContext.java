/*
 * A read-only interface through which scenes reach the context's services, resources and screen
 * geometry without depending on GameContext; every method is a getter or a state query, so nothing
 * here changes the context.
 */
package app.game;

import analytics.SessionTracker;
import app.config.AppConfig;
import app.consent.AdvertManager;
import app.render.SurfaceRenderer;
import app.resource.ResourceBank;
import input.InputManager;
import store.StoreService;

/**
 * The game context as the scenes read it; GameContext implements it.
 */
public interface AppContext {
    boolean isReady();

    AppShell getApp();

    AppConfig getConfig();

    SceneInfo getSceneInfo();

    ResourceBank getLoader();

    ResourceBank getResourceBank();

    StoreService getStoreService();

    AdvertManager getAdvertManager();

    app.scene5.SceneNode getSocialClient();

    app.scene5.SceneNode getSettings();

    SessionTracker getTracker();

    SurfaceRenderer getSurfaceRenderer();

    InputManager getPreferences();

    int getScreenWidth();

    int getOffsetX();

    int getOffsetY();

    int getMode();
}
