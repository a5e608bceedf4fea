/*
 * Builds the whole game in onCreate. The context comes first with its config, app info and
 * analytics session, then input, view host, renderer, fonts, assets, cloud providers and store,
 * and last the adverts, HUD, scale and game scene, each service put on the context before the
 * steps after it. The renderer then drives drawing, while a Handler on the main looper calls
 * runFrame, which advances the game by the real elapsed time and reposts itself. onResume starts
 * that frame chain and onPause stops it; keys and motion that reach the activity go to the input
 * handler.
 */
package app.game;

import analytics.SessionTracker;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.buffer.BufferUtil;
import app.buffer.DirectBufferAllocator;
import app.config.AppConfig;
import ads.AdTracking;
import app.consent.AdvertManager;
import app.facebook.FacebookPlugin;
import app.graphics.SceneSurface;
import app.host.GameHost;
import app.levelselect.GameFactory;
import app.levelselect.PurchaseManager;
import app.loader.AssetLoader;
import app.assets.AssetSource;
import app.ui.NativeFontManager;
import app.view.ActivityViewHost;
import app.view.RenderSurface;
import app.view.ViewPair;
import gl.Gles20Renderer;
import input2.ArcInputHandler;
import store.StoreManager;

/**
 * The launcher: makes the game's context and its services, composes the game as GameFactory
 * does, shows it in a GL view and runs its frames at its FRAME_RATE on the main thread. The
 * activity's lifecycle, focus and keys go to the game.
 */
public class GameActivity extends Activity implements GameHost {

    /** The catalog's app type: the app is free and app_basic starts unpaid. */
    private static final int PURCHASE_APP_TYPE_FREE = 1;

    /**
     * Bound to the main looper, so frames run on the same thread as the lifecycle callbacks below.
     */
    private final Handler frames = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            runFrame();
        }
    };

    private GameContext context;
    private GameApp app;
    private ArcInputHandler input;
    private Gles20Renderer renderer;
    /**
     * Uptime of the last frame from SystemClock.uptimeMillis, the same clock that postAtTime uses.
     */
    private long lastFrameTime;
    /**
     * Cleared on pause and destroy so that runFrame stops advancing the game.
     */
    private boolean running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any other object is made, so buffers created later use the direct allocator.
        BufferUtil.setAllocator(new DirectBufferAllocator());

        context = new GameContext(this, getFilesDir());
        // Tells the context whether the activity is being recreated with saved state.
        context.setSavedState(savedInstanceState != null);
        // Filled before anything below is created.
        fillPlatformConfig(context.getConfig());
        AppConfig appInfo = new AppConfig(8);
        // The game's page in the app store, where the rate prompt sends the player.
        appInfo.setString("RATE_APP_URL", "market://details?id=" + getPackageName());
        // State 3: the advert settings may be read.
        appInfo.putInt("STATE", 3);
        context.setAppInfo(new SceneInfo(appInfo));
        // The tracker records the first start before the store reads it.
        SessionTracker session = new stubs.AnalyticsLog(context.getResourceBank());
        session.setAppInfo(getString(R.string.app_name), null);
        context.setSession(session);

        // Input is put on the context before the renderer is made, and it is handed to renderWith
        // at the end.
        input = new ArcInputHandler(context, this);
        context.setInputManager(input);
        ActivityViewHost host = new ActivityViewHost(this, true, false);
        context.setHost(host);
        renderer = new Gles20Renderer(context, this);
        context.setRenderer(renderer);
        // The cast requires the pipeline to be a SceneSurface; otherwise a ClassCastException ends
        // onCreate.
        host.setScene((SceneSurface) renderer.getPipeline());
        // Images (resource type 2) load through the renderer's pipeline.
        context.getResourceBank().addLoader(renderer.getPipeline());
        context.setFontManager(new NativeFontManager(context, 1, new String[] {"ttf"}));
        context.setAssetLoader(new AssetLoader(context.getResourceBank()));
        context.setAssetSource(new AssetSource(this));
        app.scene5.SceneNode cloud = new app.scene5.SceneNode(context, null);
        context.setCloud(cloud);
        // The sign-in and game services: stand-ins, and the game's own FACEBOOK provider.
        cloud.loadProviders((ctx, source) -> "FACEBOOK".equals(source) ? new FacebookPlugin(ctx)
                : new stubs.GameService(ctx, source), context);
        // The purchase manager gets the context and the catalog app type constant, and the store
        // is set before the adverts and game are made.
        context.setStoreManager(new StoreManager(new PurchaseManager(context, null, PURCHASE_APP_TYPE_FREE),
                new stubs.AppStore()));

        AdvertManager adverts = GameFactory.createScene(context);
        // The network is added and the privacy status is set before the manager goes on the
        // context.
        adverts.addNetwork(new stubs.AdMobNetwork(context, null));
        // Until the player answers the ad privacy screen, the device's limit-ad-tracking setting
        // decides: limited tracking gives non-personalized ads.
        adverts.setPrivacyStatus(AdTracking.getAdTrackingFlag(this));
        context.setAdvertManager(adverts);
        // The HUD controller and the scale are set up before the game scene is created from the
        // same context.
        context.setSceneController(GameFactory.createHud(context));
        GameFactory.setupScale(context);
        app = GameFactory.createGameScene(context, null);
        // The display's size until the view reports its own, so the first screen is built to it.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        app.onSizeChanged(metrics.widthPixels, metrics.heightPixels);
        // Started before the renderer is given the game.
        app.start();

        // Hands the renderer the game and the input; the surface it creates is read right after.
        renderer.renderWith(app, input, 0);
        // The first data entry of the renderer's surface must be a ViewPair whose view is a
        // RenderSurface, or the casts throw.
        RenderSurface view = (RenderSurface) ((ViewPair) renderer.getSurface().getData(0)).getView();
        context.setSurfaceView(view);
        host.setParent(renderer);
    }

    /**
     * The device's properties; the ratings are those of a mid-range device.
     */
    private void fillPlatformConfig(AppConfig config) {
        PackageManager pm = getPackageManager();
        config.putString("APP_NAME", getString(R.string.app_name));
        // Fixed ratings, not measured.
        config.putInt("CPU_RATING", 2);
        config.putInt("MEMORY_RATING", 2);
        config.putBoolean("PLATFORM_HAS_TOUCHSCREEN", pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
        // Checks only that the service exists, not that the device has vibrator hardware.
        config.putBoolean("PLATFORM_HAS_VIBRATOR", getSystemService(VIBRATOR_SERVICE) != null);
        // The refresh rate is rounded, so 59.94 Hz gives 60.
        config.putInt("FRAME_RATE", Math.round(getWindowManager().getDefaultDisplay().getRefreshRate()));
    }

    /** Runs the frames that fell due since the last one and posts the next. */
    private void runFrame() {
        if (!running) {
            // Returning without a post ends the chain until onResume posts a new frame.
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Real time since the previous frame: last 1000 and now 1017 give advance(17), and a late
        // frame simply passes a bigger step.
        int elapsed = (int) (now - lastFrameTime);
        lastFrameTime = now;
        app.advance(elapsed);
        int interval = app.getFrameInterval();
        // The interval is read after advance, so a rate change made during the frame applies to
        // the next post; scheduling from now rather than from the due time avoids bursts of
        // back-to-back frames.
        frames.postAtTime(frame, now + interval);
    }

    /**
     * An Intent that reaches the running game (launch mode singleTop) with the boolean extra
     * DEMO_WORLD_ENABLED turns the demo world on: with no level running, a demo level is entered,
     * and the game world opens the scene editor on it. It is not read from the first Intent, as a
     * level needs the land maps that the level picker loads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("DEMO_WORLD_ENABLED", false)) {
            // Only ever sets the flag; an Intent without the extra, or with it false, leaves the
            // config as it was.
            app.getConfig().putBoolean("DEMO_WORLD_ENABLED", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderer.start();
        app.resume();
        // running is set and lastFrameTime reset before posting, so the first frame measures from
        // resume and not across the paused time.
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        // Removing first keeps a single frame chain even if onResume runs twice without onPause.
        frames.removeCallbacks(frame);
        frames.postAtTime(frame, lastFrameTime + app.getFrameInterval());
    }

    @Override
    protected void onPause() {
        // The frame chain stops before the game and renderer pause, so no frame runs on a paused
        // game.
        running = false;
        frames.removeCallbacks(frame);
        app.pause();
        renderer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        running = false;
        frames.removeCallbacks(frame);
        // The game is destroyed before the session is stopped and destroyed.
        app.destroy();
        // The analytics session ends with the app.
        SessionTracker session = context.getSession();
        session.stop();
        session.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Showing and hiding follow window focus, separately from resume and pause.
        if (hasFocus) {
            app.onShow();
        } else {
            app.onHide();
        }
    }

    // Input the game view did not take (e.g. while it has no focus) goes to the input handler. The
    // back key is one of the game's keys: the top screen's back button takes it.

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the input handler does not take fall back to the activity's default handling.
        return input.onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return input.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        input.onMotionEvent(event);
        // Every touch that reaches the activity counts as handled, whatever the input handler does
        // with it.
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return input.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    public SceneInfo getSceneInfo() {
        // The app info set in onCreate, read back from the context.
        return context.getAppInfo();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** The game's context, for the host's tools. */
    public final GameContext getGameContext() {
        return context;
    }
}
