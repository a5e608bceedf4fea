/*
 * Gathers the game's services in one object that GameApp and the rest read through getters. The
 * constructor builds what needs only the Android context and files folder: the platform config,
 * the resource bank with the file loader and unit host as its loaders, the string table, clock,
 * sound channel over the unit host, locale manager and avatar. Every other part stays null until
 * the host calls its setter; the app is set by GameApp.start, and getters that pass on app values
 * return null or 0 before then. Many getters are aliases of one field, and two actor lists track
 * registered and active actors.
 */
package app.game;

import analytics.SessionTracker;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import app.action.BaseAction;
import app.collection.EntityList;
import app.config.AppConfig;
import app.consent.ActorBase;
import app.consent.AdvertManager;
import app.consent.Capabilities;
import app.graphics.DisplayBase;
import app.loader.AssetLoader;
import app.assets.AssetSource;
import app.log.Diagnostics;
import app.render.Camera;
import app.render.SurfaceRenderer;
import app.res.StringTable;
import app.resource.FileLoader;
import app.resource.ResourceBank;
import app.scene.HomeScene;
import app.ui.BitmapImageLoader;
import app.ui2.GameCore;
import app.units.SoundChannel;
import app.units.UnitHost;
import app.view.RenderSurface;
import font.render.FontManager;
import gui.element.ImageLoaderBase;
import input.InputManager;
import input2.ArcInputHandler;
import store.Bank;
import store.Inventory;
import store.StoreCatalog;
import store.StoreManager;
import store.StoreService;
import ui.scene.SceneController;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The service locator of the game. The host (an Activity) makes it with the Android context and
 * the app's files folder, which gives the core services: the platform config, the resource bank
 * with its byte store (assets, saved files), the audio device and sound channel, the locale
 * manager, the avatar and the game clock. The host then hands it the parts it builds (input,
 * display, renderer, fonts, the HUD scene controller, the cloud hub, the store, adverts, the
 * session tracker) and finally the app. Several getters name the same part; they are grouped
 * below.
 */
public class GameContext implements AppContext, Capabilities {

    /**
     * The Android context that assets and activities come from; exitApp finishes it when it is an
     * Activity.
     */
    private final Context androidContext;
    private final File filesDir;
    /**
     * Filled partly here and completed by the host; GameApp reads PLATFORM_HAS_VIBRATOR and
     * CPU_RATING from it, and many alias getters return it.
     */
    private final AppConfig platform;
    private final ResourceBank bank;
    /**
     * Both a loader of the bank and the only entry of resourceLoaders.
     */
    private final FileLoader fileLoader;
    private final EntityList resourceLoaders;
    /**
     * Also a loader of the bank, and what the sound channel plays through.
     */
    private final UnitHost unitHost;
    private final SoundChannel sound;
    private final LocaleManager locales;
    private final Avatar avatar;
    private final GameTimer timer;
    private final StringTable strings;

    /**
     * Set by GameApp.start through setApp; every getter that reads the app returns null or 0
     * before then.
     */
    private GameApp app;
    private SceneInfo appInfo;
    /**
     * The HUD; GameApp checks it for null when the size changes, so it may stay unset.
     */
    private SceneController sceneController;
    /**
     * GameApp.refreshIfChanged calls it without a null check, so the host sets it before the first
     * frame is drawn.
     */
    private FontManager fontManager;
    /**
     * May stay null: GameApp paints its surface only when set, and isReady is false without it.
     */
    private SurfaceRenderer renderer;
    /**
     * May stay null: runFrame skips input while it is.
     */
    private InputManager input;
    private DisplayBase host;
    private RenderSurface surfaceView;
    private AdvertManager advertManager;
    /**
     * GameApp.start connects it without a null check, so it must be set before start; the catalog,
     * bank and inventory getters return null while it is null.
     */
    private StoreManager storeManager;
    /**
     * The cloud hub; GameApp's start, pause, resume, frames and destroy call it without a null
     * check, so it must be set before start.
     */
    private app.scene5.SceneNode cloud;
    private SessionTracker session;
    private AssetLoader assetLoader;
    private AssetSource assetSource;
    private Camera camera;
    /**
     * Made on first use by getActions.
     */
    private BaseAction actions;
    /**
     * Every registered actor, each listed once.
     */
    private final EntityList actors = new EntityList(2, 2);
    /**
     * The actors marked active; removeAction drops an actor from both lists.
     */
    private final EntityList activeActors = new EntityList(2, 2);
    /**
     * The inventory built for inventoryCatalog; rebuilt when the store's catalog object changes.
     */
    private Inventory inventory;
    private StoreCatalog inventoryCatalog;
    private boolean savedState;
    private boolean dialogVisible;
    private boolean overlayVisible;
    /**
     * Set by GameApp.onSizeChanged; 0 until then.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * androidContext gives the assets, filesDir the folder saved files go to.
     */
    public GameContext(Context androidContext, File filesDir) {
        this.androidContext = androidContext;
        this.filesDir = filesDir;
        platform = new AppConfig(32);
        platform.putString("PLATFORM", "Android");
        platform.putBoolean("PLATFORM_IS_MOBILE", true);
        platform.putBoolean("EXIT_APP_ENABLED", true);
        platform.putInt("maxImageDimension", 2048);
        // The JVM's default locale as text, such as "en_US", read once here.
        platform.putString("DEVICE_LOCALE", java.util.Locale.getDefault().toString());
        bank = new ResourceBank();
        fileLoader = new FileLoader(androidContext, filesDir);
        // The file loader is registered with the bank and kept as the first resource loader, as
        // getResourceLoaders documents.
        bank.addLoader(fileLoader);
        resourceLoaders = new EntityList(2, 2);
        resourceLoaders.add(fileLoader);
        strings = new StringTable();
        timer = new GameTimer();
        // The unit host gets this context while the constructor runs, before sound, locales and
        // avatar are assigned, so it must not reach them while being built; LocaleManager below is
        // handed this context the same way.
        unitHost = new UnitHost(this, androidContext, bank);
        bank.addLoader(unitHost);
        AppConfig soundConfig = new AppConfig(2);
        soundConfig.putBoolean("supportAudio", true);
        // The sound channel plays through the unit host with audio support switched on.
        sound = new SoundChannel(unitHost, soundConfig);
        locales = new LocaleManager(this);
        avatar = new Avatar();
    }

    // ---------------------------------------------------------------- platform

    public final Context getAndroidContext() {
        return androidContext;
    }

    public final File getFilesDir() {
        return filesDir;
    }

    /**
     * The platform and device properties (PLATFORM, CPU_RATING, MEMORY_RATING, DEVICE_LOCALE,
     * maxImageDimension, EXIT_APP_ENABLED, ...), which the host completes.
     */
    @Override
    public final AppConfig getConfig() {
        return platform;
    }

    public final AppConfig getPlatformConfig() {
        return platform;
    }

    public final AppConfig getDeviceConfig() {
        return platform;
    }

    public final AppConfig getDeviceInfo() {
        return platform;
    }

    public final AppConfig getBuildConfig() {
        return platform;
    }

    /**
     * Named application texts such as APP_NAME and APP_VERSION.
     */
    public final AppConfig getAppStrings() {
        return platform;
    }

    /**
     * The display refresh rate the platform reports as FRAME_RATE, or def.
     */
    public final int getFrameRate(int def) {
        return platform.getInt("FRAME_RATE", def);
    }

    public final boolean supportsHandedness() {
        return platform.getBoolean("PLATFORM_SUPPORTS_HANDEDNESS");
    }

    public final boolean supportsControlElements() {
        return platform.getBoolean("PLATFORM_SUPPORTS_CONTROL_ELEMENTS");
    }

    public final boolean disablesMotionSensing() {
        return platform.getBoolean("PLATFORM_DISABLES_MOTION_SENSING");
    }

    public final boolean isTouchMode() {
        return platform.getBoolean("PLATFORM_HAS_TOUCHSCREEN");
    }

    public final boolean isMetaEnabled() {
        return platform.getBoolean("META_ENABLED");
    }

    public final boolean isDebug() {
        return platform.getBoolean("DEBUG");
    }

    /**
     * True for a URI with a scheme.
     */
    public final boolean isValidUri(String uri) {
        // Null is rejected before parsing.
        if (uri == null) {
            return false;
        }
        try {
            // A relative path such as "menu/main" has no scheme and gives false, as does any
            // string URI cannot parse.
            return new URI(uri).getScheme() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Opens uri in the platform's browser or matching app.
     */
    public void openUrl(String uri) {
        Diagnostics.emit("GameContext", "openUrl", uri);
        // Uri.parse does not check the string; a uri no app can open is caught below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Android requires NEW_TASK when the context starting the activity is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            androidContext.startActivity(intent);
        } catch (RuntimeException e) {
            Diagnostics.emit("GameContext", "openUrl", "no app for " + uri);
        }
    }

    /**
     * Leaves the game: the host activity finishes, and its end destroys the app, which writes the
     * settings. Without an activity the app is destroyed here.
     */
    public void exitApp() {
        Diagnostics.emit("GameContext", "exitApp", null);
        // With neither an Activity nor an app set, nothing happens beyond the log entry.
        if (androidContext instanceof android.app.Activity) {
            ((android.app.Activity) androidContext).finish();
        } else if (app != null) {
            app.destroy();
        }
    }

    /**
     * True when the host was restarted with the state it saved before.
     */
    public final boolean hasSavedState() {
        return savedState;
    }

    public final void setSavedState(boolean savedState) {
        this.savedState = savedState;
    }

    // ---------------------------------------------------------------- app and state

    /**
     * The app; GameCore and its subclasses are read through the same getter under other names.
     */
    @Override
    public final GameApp getApp() {
        return app;
    }

    public final GameApp getCore() {
        return app;
    }

    public final GameApp getGame() {
        return app;
    }

    public final GameApp getGameCore() {
        return app;
    }

    /**
     * The scene stack, which is the app.
     */
    public final GameApp getScenes() {
        return app;
    }

    /**
     * Prompts go through the app's scenes.
     */
    public final GameApp getDialogs() {
        return app;
    }

    public void setApp(GameApp app) {
        this.app = app;
    }

    /**
     * The persistent state of the app's player: settings and values.
     */
    public final ActionContext getStorage() {
        // Null before the app is set and while it has no state; getSettingsStore below keeps the
        // same rule.
        return app == null ? null : app.getState();
    }

    /**
     * The user settings of the app's player.
     */
    public final GameSettings getSettingsStore() {
        return app == null || app.getState() == null ? null : app.getState().getSettings();
    }

    public final SceneInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public final SceneInfo getSceneInfo() {
        return appInfo;
    }

    public void setAppInfo(SceneInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * True while the renderer shows a stereo 3-D depth (the DEPTH_3D setting): the scenes then
     * draw themselves into the stereo viewport at the stereo scale (OverlayScene.applyTransform)
     * and leave out the stereo and VR info pages.
     */
    @Override
    public final boolean isReady() {
        // False until a renderer is set; its texture binder decides after that.
        return renderer != null && renderer.getTextureBinder().isEnabled();
    }

    public final boolean isPresentable() {
        // Only a GameCore app can be presentable; any other app, or none, gives false.
        return app instanceof GameCore && ((GameCore) app).isPresentable();
    }

    /**
     * Flags shared by the app's tools and game managers (app.action.BaseAction).
     */
    public final BaseAction getActions() {
        // Made on first use and kept, so every caller shares the same flags.
        if (actions == null) {
            actions = new BaseAction();
        }
        return actions;
    }

    public final BaseAction getAction() {
        return getActions();
    }

    /**
     * Writes the app's changed settings and values.
     */
    public void syncState() {
        // Does nothing before the app is set.
        if (app != null) {
            app.flushSettings();
        }
    }

    /**
     * Analytics: a screen or event path such as "/AppScreen.open/MainMenu".
     */
    public void logEvent(String path) {
        // Every path is logged; it reaches the session tracker only once one is set, so earlier
        // events go to the log alone.
        Diagnostics.emit("Analytics", "logEvent", path);
        if (session != null) {
            session.trackScreen(path);
        }
    }

    /**
     * Called by the HUD when it is shown for the first time.
     */
    public void onFirstShow() {
        // Without a session tracker nothing starts.
        if (session != null) {
            session.start();
        }
    }

    // ---------------------------------------------------------------- resources

    public final ResourceBank getResourceBank() {
        return bank;
    }

    public final ResourceBank getAssetCache() {
        return bank;
    }

    public final ResourceBank getEventBus() {
        return bank;
    }

    @Override
    public final ResourceBank getLoader() {
        return bank;
    }

    /**
     * The byte-store loaders; the first is the file and cloud loader.
     */
    public final EntityList getResourceLoaders() {
        // The list the constructor filled; the unit host is a loader of the bank but not in this
        // list.
        return resourceLoaders;
    }

    public final AssetLoader getAssetLoader() {
        return assetLoader;
    }

    public void setAssetLoader(AssetLoader assetLoader) {
        this.assetLoader = assetLoader;
    }

    public final AssetSource getAssetSource() {
        return assetSource;
    }

    public void setAssetSource(AssetSource assetSource) {
        this.assetSource = assetSource;
    }

    /**
     * The game's texts by id, filled by the locale manager.
     */
    public final StringTable getStringTable() {
        return strings;
    }

    public final StringTable getStrings() {
        return strings;
    }

    public final StringTable getTextResources() {
        return strings;
    }

    public final LocaleManager getLocaleManager() {
        return locales;
    }

    public final LocaleManager getLocales() {
        return locales;
    }

    public final LocaleManager getLanguages() {
        return locales;
    }

    public final LocaleManager getExtraSlots() {
        return locales;
    }

    /**
     * Makes the image loader a renderer decodes its images with.
     */
    public final GameContext getLoaderFactory() {
        return this;
    }

    public ImageLoaderBase createImageLoader() {
        // A new loader on every call.
        return new BitmapImageLoader(this, androidContext);
    }

    public final GameTimer getTimer() {
        return timer;
    }

    // ---------------------------------------------------------------- sound

    public final SoundChannel getSoundChannel() {
        return sound;
    }

    public final SoundChannel getSound() {
        return sound;
    }

    public final UnitHost getUnitHost() {
        return unitHost;
    }

    // ---------------------------------------------------------------- display, input, rendering

    public final DisplayBase getHost() {
        return host;
    }

    public final DisplayBase getViewSystem() {
        return host;
    }

    public void setHost(DisplayBase host) {
        this.host = host;
    }

    public final RenderSurface getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(RenderSurface surfaceView) {
        this.surfaceView = surfaceView;
    }

    public final SurfaceRenderer getRenderer() {
        return renderer;
    }

    @Override
    public final SurfaceRenderer getSurfaceRenderer() {
        return renderer;
    }

    /**
     * The renderer is also the source of the image loader fonts draw with.
     */
    public final SurfaceRenderer getResources() {
        return renderer;
    }

    public void setRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public final Camera getCamera() {
        return camera;
    }

    /**
     * The camera of the world on show; the world sets it.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public final FontManager getFontManager() {
        return fontManager;
    }

    public void setFontManager(FontManager fontManager) {
        this.fontManager = fontManager;
    }

    @Override
    public final InputManager getPreferences() {
        return input;
    }

    public final InputManager getInputManager() {
        return input;
    }

    /**
     * The input manager as the platform input front end, with its sensors and modes.
     */
    public final ArcInputHandler getInput() {
        // A cast: null passes through, and an input manager that is not an ArcInputHandler throws
        // ClassCastException.
        return (ArcInputHandler) input;
    }

    public final ArcInputHandler getInputHost() {
        return (ArcInputHandler) input;
    }

    public final InputManager getDisplayState() {
        return input;
    }

    public void setInputManager(InputManager input) {
        this.input = input;
    }

    /**
     * True when the game is driven by keys (no touch screen), so the focused control is shown.
     */
    public final boolean isInputBlocked() {
        // True wherever PLATFORM_HAS_TOUCHSCREEN is not true in the platform config.
        return !isTouchMode();
    }

    public final boolean isDialogVisible() {
        return dialogVisible;
    }

    /**
     * Set by the host while a platform dialog covers the game.
     */
    public void setDialogVisible(boolean visible) {
        dialogVisible = visible;
    }

    public final boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * Set by the host while its input overlay (on-screen controls) is shown.
     */
    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    @Override
    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * The frame rate the app runs at.
     */
    @Override
    public final int getMode() {
        // 0 with no app set; getOffsetX and getOffsetY below follow the same rule.
        return app == null ? 0 : app.getConfig().getInt("FRAME_RATE");
    }

    /**
     * Milliseconds the last frame spent updating.
     */
    @Override
    public final int getOffsetX() {
        return app == null ? 0 : app.getUpdateTime();
    }

    /**
     * Milliseconds the last frame spent drawing.
     */
    @Override
    public final int getOffsetY() {
        return app == null ? 0 : app.getDrawTime();
    }

    /**
     * The input manager, whose config holds the input devices (NUM_POINTERS_MAX, ...).
     */
    public final InputManager getConfigs() {
        return input;
    }

    public final Avatar getAvatar() {
        return avatar;
    }

    // ---------------------------------------------------------------- scenes

    /**
     * The HUD: the scene controller that makes every screen (a HomeScene).
     */
    public final SceneController getSceneController() {
        return sceneController;
    }

    public final SceneController getController() {
        return sceneController;
    }

    public final HomeScene getHomeScene() {
        // A cast like getInput's: the controller must be a HomeScene or null.
        return (HomeScene) sceneController;
    }

    public void setSceneController(SceneController sceneController) {
        this.sceneController = sceneController;
    }

    // ---------------------------------------------------------------- cloud, store, adverts, analytics

    /**
     * The cloud and social services hub, also read as the scene manager and the social node.
     */
    public final app.scene5.SceneNode getCloud() {
        return cloud;
    }

    public final app.scene5.SceneNode getSceneNode() {
        return cloud;
    }

    public final app.scene5.SceneNode getSceneManager() {
        return cloud;
    }

    public final app.scene5.SceneNode getSocialNode() {
        return cloud;
    }

    @Override
    public final app.scene5.SceneNode getSocialClient() {
        return cloud;
    }

    public final app.scene5.SceneNode getCloudServices() {
        return cloud;
    }

    @Override
    public final app.scene5.SceneNode getSettings() {
        return cloud;
    }

    public void setCloud(app.scene5.SceneNode cloud) {
        this.cloud = cloud;
    }

    public final StoreManager getStoreManager() {
        return storeManager;
    }

    @Override
    public final StoreService getStoreService() {
        return storeManager;
    }

    public final StoreManager getStoreState() {
        return storeManager;
    }

    public final StoreManager getStoreData() {
        return storeManager;
    }

    public final StoreCatalog getCatalog() {
        // Null while no store manager is set.
        return storeManager == null ? null : storeManager.getCatalog();
    }

    public final StoreCatalog getResourceStore() {
        return getCatalog();
    }

    /**
     * The store items of the catalog.
     */
    public final Inventory getInventory() {
        StoreCatalog catalog = getCatalog();
        if (catalog == null) {
            return null;
        }
        // Rebuilt when none exists yet or the catalog is a different object (compared by
        // identity), so a new store manager gets a fresh inventory while the same catalog returns
        // the cached one.
        if (inventory == null || inventoryCatalog != catalog) {
            inventory = new Inventory(catalog);
            inventoryCatalog = catalog;
        }
        return inventory;
    }

    public final Bank getBank() {
        return storeManager == null ? null : storeManager.getBank();
    }

    public void setStoreManager(StoreManager storeManager) {
        this.storeManager = storeManager;
    }

    @Override
    public final AdvertManager getAdvertManager() {
        return advertManager;
    }

    public void setAdvertManager(AdvertManager advertManager) {
        this.advertManager = advertManager;
    }

    public final SessionTracker getSession() {
        return session;
    }

    @Override
    public final SessionTracker getTracker() {
        return session;
    }

    public void setSession(SessionTracker session) {
        this.session = session;
    }

    // ---------------------------------------------------------------- actors

    /**
     * Actors owned by the game itself (e.g. an ad selection tool) register their actions here.
     */
    @Override
    public void addAction(ActorBase actor) {
        // addUnique keeps an actor from being listed twice.
        actors.addUnique(actor);
    }

    @Override
    public void removeAction(ActorBase actor) {
        // Dropped from both lists, so the active actors stay among the registered ones.
        actors.remove(actor);
        activeActors.remove(actor);
    }

    @Override
    public void setActionActive(ActorBase actor, boolean active) {
        if (active) {
            // Marking an actor active twice still lists it once.
            activeActors.addUnique(actor);
        } else {
            activeActors.remove(actor);
        }
    }

    public final boolean isActionActive(ActorBase actor) {
        return activeActors.contains(actor);
    }

    /**
     * The commands of the game's actors go to the app.
     */
    @Override
    public final GameApp getCommandTarget() {
        return app;
    }

    // ---------------------------------------------------------------- loading

    /**
     * True while the resource bank has loads running.
     */
    public final boolean isLoading() {
        // True while the bank reports any active load; isLoaded is its negation.
        return bank.getActiveCount() > 0;
    }

    public final boolean isLoaded() {
        return !isLoading();
    }
}
