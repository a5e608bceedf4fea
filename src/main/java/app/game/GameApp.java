/*
 * Runs a game's application shell: it keeps the app config and the player state, holds the open
 * scenes with the top one at index 0, and drives each frame from the host's elapsed time. advance
 * turns elapsed milliseconds into whole frames of getFrameInterval. Each runFrame hands queued
 * input to the top scene, updates it, ticks sound and the cloud hub, draws, delivers snapshots and
 * writes settings every FLUSH_INTERVAL of game time. draw paints the shown world, then the top
 * scene over the paused scenes it covers. The started, paused and destroyed flags gate every
 * lifecycle call, so frames do nothing until start has run, and repeated pause, resume or destroy
 * calls have no further effect.
 */
package app.game;

import app.collection.EntityList;
import app.config.AppConfig;
import app.core.FlaggedObject;
import app.event.GameEvent;
import app.geom.MatrixStack;
import app.geometry.Rect2D;
import app.graphics.DrawContext;
import app.graphics.Layer;
import app.graphics.RenderSource;
import app.graphics.Renderable;
import app.graphics.ViewContext;
import app.log.Diagnostics;
import app.render.SurfaceRenderer;
import app.res.StringTable;
import app.scene3.GameObject;
import app.scene3.SceneUtil;
import app.resource.ResourceBank;
import app.store.Purchases;
import app.units.SoundChannel;
import app.units.SoundPlayer;
import gui.element.Texture;
import input.InputManager;
import input.Pointer;
import input.QueuedEvent;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import store.StoreService;
import ui.scene.SceneController;

/**
 * The application: its config (filled by setDefaults), the player state (createScreen), the
 * stack of open scenes and the frame loop. The host makes the app through its factory, sets it
 * on the GameContext, calls start, then runs frames with advance (or runFrame) and passes on its
 * lifecycle: pause, resume, destroy, handleBack, and the view's onSizeChanged.
 * <p>
 * Scenes are opened by SceneRequests: id -1 goes back to the scene below; any other id makes a
 * GameScene through the scene manager, whose root sprite is the screen named by the request's
 * config. Subtype 2 pushes the new scene over the current one, subtype 4 first closes every
 * open scene, and other subtypes replace the current scene.
 */
public abstract class GameApp extends FlaggedObject implements AppShell, Renderable {

    /** Changed settings are written after this much game time. */
    private static final int FLUSH_INTERVAL = 5000;

    /**
     * The service locator every service is read through; it must already hold the cloud hub, store
     * manager, sound channel and font manager, which start, the frame loop and refreshIfChanged
     * call without a null check.
     */
    private final GameContext context;
    /**
     * Built and filled before any other member runs, since the constructor calls setDefaults;
     * getFrameInterval and getGfxDetail read it on every call.
     */
    private final AppConfig config;
    /**
     * Null until start, which is why flushSettings checks it; destroy before start writes nothing.
     */
    private ActionContext state;
    /**
     * Made by createInputListener in start; null before then, which onDestroy checks.
     */
    private SceneManager sceneManager;
    /**
     * Null when a subclass's createLayer returns null, so start only starts it when present and
     * getSoundPlayer may return null.
     */
    private SoundPlayer soundPlayer;
    /** The stack the scenes' world transforms are worked out on before a frame is drawn. */
    private MatrixStack transforms;
    /** The top scene as last drawn: its top sprite and sprite count. */
    private GameScene drawnScene;
    private SceneBase drawnTop;
    private int drawnCount;
    /** Open scenes, the top one first. */
    private final EntityList scenes = new EntityList(4, 4);
    /**
     * Waiters from tryRegister; each gets exactly one snapshot, from the next frame that has a top
     * scene to draw, and is then removed.
     */
    private final EntityList snapshotWaiters = new EntityList(2, 2);
    /** The controller that took each pointer's press, until the pointer is lifted. */
    private final java.util.Map<Pointer, ui.scene2.SceneNode> pressHolders = new java.util.HashMap<>();
    /**
     * Set once by start and never cleared; with paused and destroyed it gates runFrame, pause and
     * resume.
     */
    private boolean started;
    private boolean paused;
    /**
     * Set at the end of destroy; once true, pause, resume, runFrame and destroy do nothing.
     */
    private boolean destroyed;
    /**
     * The view size from onSizeChanged; 0 until the first call, and while either side is 0 no
     * scene is laid out and isCompactMode is false.
     */
    private int width;
    private int height;
    /**
     * Milliseconds passed to advance that have not yet made a whole frame interval, carried on to
     * the next call.
     */
    private int pendingTime;
    /**
     * The length of the frame being run, set by runFrame before updateScene reads it; the update
     * openScene runs for a new scene uses whatever the last frame left (0 before any frame).
     */
    private int frameDelta;
    /**
     * Game time since the frame loop last wrote the settings.
     */
    private int sinceFlush;
    /**
     * Wall-clock milliseconds of the last frame's update part (scene update, sound tick, cloud)
     * and of its draw part (scene draw, snapshots, surface paint); GameContext reports them as
     * getOffsetX and getOffsetY.
     */
    private int updateTime;
    private int drawTime;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private Rect2D pointerBounds;

    /**
     * Fills the config through setDefaults, which subclasses extend.
     */
    public GameApp(GameContext context) {
        this.context = context;
        this.config = new AppConfig(64);
        // context is assigned first because the base setDefaults reads the platform config through
        // it; an override runs before the subclass's own field initialisers, so it should rely
        // only on config and context.
        setDefaults(config);
    }

    // ---------------------------------------------------------------- hooks

    /**
     * Puts the app's default config. The base values suit any game; subclasses add theirs.
     */
    protected void setDefaults(AppConfig config) {
        config.setInt("FRAME_RATE", 30);
        // The request start opens; if this key holds anything but a SceneRequest, start opens the
        // default request instead.
        config.put("SCREEN_FIRST", SceneRequest.createDefaultRequest());
        config.setString("LOCALES_ENABLED", "en");
        config.setBoolean("LOCALE_CHANGE_ENABLED", true);
        config.setBoolean("AUDIO_ENABLED", true);
        // Vibration defaults on only where the platform config says the device has a vibrator.
        config.setBoolean("VIBRATION_ENABLED", context.getConfig().getBoolean("PLATFORM_HAS_VIBRATOR"));
        config.setBoolean("STEREO_3D_ENABLED", false);
        config.setBoolean("VR_ENABLED", false);
        config.setBoolean("MOTION_SENSING_ENABLED", false);
        config.setBoolean("SCORE_ENABLED", false);
        config.setBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", false);
        config.setInt("EXTERNAL_LINKS_ENABLED", 0x3f);
        config.setInt("GFX_DETAIL_NUM_LEVELS", 3);
    }

    /**
     * True when the app itself ("app_basic") is bought; subclasses add other unlocks.
     */
    public boolean isFullVersion() {
        return Purchases.isOwned(context.getStoreData(), "app_basic");
    }

    /**
     * Whether the player may continue the game in progress. The base app does not object;
     * subclasses add their conditions.
     */
    protected boolean canContinue() {
        return true;
    }

    /**
     * Closes every scene, the scene manager and the sound player's sounds.
     */
    protected void onDestroy() {
        // Always closes index 0, which closeScene removes, so scenes are suspended and destroyed
        // top first and the loop ends once the list is empty.
        while (scenes.size() > 0) {
            closeScene((GameScene) scenes.get(0));
        }
        if (sceneManager != null) {
            sceneManager.destroy();
        }
        // The cloud hub is stopped before it is destroyed; the sound channel is closed last, after
        // the scenes are gone.
        context.getCloud().stopAll();
        context.getCloud().destroy();
        context.getSoundChannel().close();
    }

    /**
     * Draws a frame of scene: its sprites, sounds and the HUD's draw lists.
     */
    protected void drawScene(ResourceBank bank, GameScene scene) {
        scene.drawSprites(bank);
    }

    /**
     * Advances scene by the frame's time and lets its top sprite take input.
     */
    protected void updateScene(ResourceBank bank, GameScene scene) {
        // The scene is advanced even when it does not take input this frame.
        scene.onValue(frameDelta);
        // Only the top scene takes input; openScene calls this for a new scene after inserting it
        // at index 0, so a freshly opened scene takes input once too.
        if (getActiveScene() == scene) {
            scene.handleInput(bank);
        }
    }

    /**
     * The app is resumed; runs before the scenes resume.
     */
    protected void onResume() {
    }

    /**
     * The app is resumed; runs after the top scene resumed.
     */
    protected void onResume2() {
    }

    /**
     * The scene manager that makes the app's scenes.
     */
    protected abstract SceneManager createInputListener();

    /**
     * The state of player slot name.
     */
    protected abstract ActionContext createScreen(String name);

    /**
     * The app's sound player on channel. The base player has no sounds of its own.
     */
    protected SoundPlayer createLayer(SoundChannel channel) {
        return new SoundPlayer(channel, 1.0f);
    }

    // ---------------------------------------------------------------- start and lifecycle

    /**
     * Registers the app with its context, makes the scene manager, the sound player and the state
     * of player "0" (read from the files), connects the store (its products read the player's
     * values), and opens SCREEN_FIRST.
     */
    public void start() {
        // start runs once; a second call returns at once.
        if (started) {
            return;
        }
        // Registered before the factory hooks run, so code they call can reach the app through the
        // context.
        context.setApp(this);
        sceneManager = createInputListener();
        // The matrix stack that draw and drawWorld reuse every frame; it comes from the scene
        // manager, so this must follow createInputListener.
        transforms = sceneManager.createBrushState(32);
        soundPlayer = createLayer(context.getSoundChannel());
        if (soundPlayer != null) {
            soundPlayer.start();
        }
        // Player slot "0" is made and read from its files before the store connects and before the
        // first screen opens, so both see the saved values.
        state = createScreen("0");
        state.load();
        context.getStoreManager().connect(context.getResourceBank());
        context.getCloud().startAll();
        // started is set before the first screen opens; runFrame does nothing until it is true.
        started = true;
        Object first = config.getValue("SCREEN_FIRST");
        showScene(first instanceof SceneRequest ? (SceneRequest) first : SceneRequest.createDefaultRequest());
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * The host goes to the background: the top scene and the sound stop and the settings are
     * written.
     */
    public void pause() {
        // Ignored before start, after destroy and when already paused, so repeated calls have no
        // further effect.
        if (!started || paused || destroyed) {
            return;
        }
        paused = true;
        GameScene scene = getActiveScene();
        if (scene != null) {
            // Only the top scene is deactivated; scenes under it were already suspended when they
            // were covered.
            scene.deactivate();
        }
        context.getSoundChannel().pause();
        context.getCloud().pause();
        // Settings are written on every pause as well as every FLUSH_INTERVAL.
        flushSettings();
    }

    public void resume() {
        // Only undoes a pause: paused is set only by pause, which needs start, so resume before
        // start or after destroy does nothing.
        if (!paused || destroyed) {
            return;
        }
        paused = false;
        // Order: the onResume hook, then sound and cloud, then the top scene and its sprite's
        // timer, then onResume2, so onResume2 sees the scene running again.
        onResume();
        context.getSoundChannel().resume();
        context.getCloud().resumeAll();
        GameScene scene = getActiveScene();
        if (scene != null) {
            scene.onResume();
            // Assumes every open scene has an active sprite, as draw and openScene do too.
            scene.getActiveSprite().resumeTimer();
        }
        onResume2();
    }

    public void destroy() {
        // destroy runs once.
        if (destroyed) {
            return;
        }
        // Settings are written before onDestroy tears the scenes and services down; destroyed is
        // set last.
        flushSettings();
        onDestroy();
        destroyed = true;
    }

    /**
     * The back key: the top scene runs its back trigger. False when no scene is open.
     */
    public boolean handleBack() {
        GameScene scene = getActiveScene();
        if (scene == null) {
            return false;
        }
        // The scene handles the back key itself; true tells the host the key was taken even if the
        // scene did nothing with it.
        scene.handleBack();
        return true;
    }

    /**
     * Writes the state's changed settings and values.
     */
    public void flushSettings() {
        if (state != null) {
            state.flushSettings();
        }
    }

    // ---------------------------------------------------------------- frames

    /**
     * Milliseconds between frames at FRAME_RATE.
     */
    public final int getFrameInterval() {
        // max(1, ...) keeps a FRAME_RATE of 0 or less from dividing by zero; the division is
        // integral, so 30 gives 33 ms and 30 frames take 990 ms of game time.
        return 1000 / Math.max(1, config.getInt("FRAME_RATE"));
    }

    /**
     * ms milliseconds of game time have passed: runs the frames at FRAME_RATE that fall into
     * them. Returns the number of frames run.
     */
    public int advance(int ms) {
        int interval = getFrameInterval();
        // Example at 33 ms: advance(50) runs one frame and keeps 17; advance(20) then makes 37,
        // runs one more and keeps 4. Each frame gets exactly the interval, and frames are counted
        // even when runFrame returns at once because the app is paused or not started.
        pendingTime += ms;
        int frames = 0;
        while (pendingTime >= interval) {
            pendingTime -= interval;
            runFrame(interval);
            frames++;
        }
        return frames;
    }

    /**
     * One frame of deltaMs milliseconds: the game clock advances, the queued input goes to the top
     * scene, the top scene updates, the sound units tick, the top scene draws, snapshots are
     * delivered, the renderer's surface paints, and changed settings are written now and then.
     */
    public void runFrame(int deltaMs) {
        // Frames before start, while paused or after destroy do nothing, the clock included.
        if (!started || paused || destroyed) {
            return;
        }
        // The game clock moves first, so everything in the frame sees the new time.
        context.getTimer().advance(deltaMs);
        frameDelta = deltaMs;
        InputManager input = context.getInputManager();
        // Without an input manager the frame runs with no input; queued events are handed on
        // before input.update runs.
        if (input != null) {
            deliverInput(input);
            input.update();
        }
        ResourceBank bank = context.getResourceBank();
        // t0 to t1 times the update part and t1 to t2 the draw part, by wall clock.
        long t0 = System.currentTimeMillis();
        GameScene scene = getActiveScene();
        if (scene != null) {
            updateScene(bank, scene);
        }
        // The sound channel ticks in seconds: 33 ms becomes 0.033.
        context.getSoundChannel().tick(deltaMs / 1000.0f);
        context.getCloud().onValue(deltaMs);
        long t1 = System.currentTimeMillis();
        // Read again after the update, so the frame draws whichever scene is on top now.
        scene = getActiveScene();
        if (scene != null) {
            drawScene(bank, scene);
            // Snapshots are taken after the scene is drawn, so waiters get this frame; with no
            // scene open they keep waiting.
            deliverSnapshots(scene);
        }
        // The renderer's surface is painted even when no scene is open.
        Layer surface = getCurrentSurface();
        if (surface != null) {
            surface.paint();
        }
        long t2 = System.currentTimeMillis();
        updateTime = (int) (t1 - t0);
        drawTime = (int) (t2 - t1);
        // Counted in game time: at 33 ms frames the 5000 ms mark is reached on the 152nd frame
        // (5016 ms), and the reset drops the extra 16 ms.
        sinceFlush += deltaMs;
        if (sinceFlush >= FLUSH_INTERVAL) {
            sinceFlush = 0;
            flushSettings();
        }
    }

    /**
     * Hands the input submitted since the last frame, oldest first, to the input root of the top
     * scene; with no scene open it is dropped. The root hit-tests the events its event mask takes
     * (a press among them); the rest of a press that a node took (its moves, tap and up) goes to
     * that node's controller.
     */
    private void deliverInput(InputManager input) {
        GameScene scene = getActiveScene();
        // The root is taken once, so all of this frame's events go to the scene that was on top
        // when delivery began, even if one of them changes the scenes.
        ui.scene2.SceneNode root = scene == null ? null : scene.peekController();
        GameEvent event;
        // Events are polled even with no scene open, so they are dropped rather than left for a
        // later scene.
        while ((event = input.pollEvent()) != null) {
            if (root != null) {
                // Only QueuedEvents carry a pointer; other events never go to a holder, and
                // HashMap lets their null pointer serve as a key below.
                Pointer pointer = event instanceof QueuedEvent ? ((QueuedEvent) event).getPointer() : null;
                ui.scene2.SceneNode holder = pointer == null ? null : pressHolders.get(pointer);
                // A held pointer's event goes to its holder only when the root's mask does not
                // take it; events the root takes are always hit-tested by the root.
                if (holder != null && !root.acceptsEvent(event)) {
                    holder.dispatch(event);
                } else {
                    root.dispatch(event);
                }
                // After a type 16 event whose target is an app.scene3.SceneNode, that node's
                // controller holds the pointer; a type 32 or 1024 event lets it go. The target is
                // read after dispatch.
                if (event.type == 16 && event.target instanceof app.scene3.SceneNode) {
                    pressHolders.put(pointer, ((app.scene3.SceneNode) event.target).peekController());
                } else if (event.type == 32 || event.type == 1024) {
                    pressHolders.remove(pointer);
                }
            }
        }
    }

    public final int getUpdateTime() {
        return updateTime;
    }

    public final int getDrawTime() {
        return drawTime;
    }

    private void deliverSnapshots(GameScene scene) {
        // Returns before capturing when nobody waits, so a snapshot is only made on request.
        if (snapshotWaiters.size() == 0) {
            return;
        }
        // One snapshot is shared by every waiter.
        Texture snapshot = scene.captureSnapshot();
        while (snapshotWaiters.size() > 0) {
            // Waiters are served in the order they registered and removed as they go.
            GameListener waiter = (GameListener) snapshotWaiters.removeAt(0);
            waiter.prepareSnapshot(snapshot);
        }
    }

    // ---------------------------------------------------------------- view (Renderable)

    @Override
    public void onShow() {
        // resume comes first, so the view unpauses before the top scene gets the bank's resources.
        resume();
        // The top scene and the HUD are shown with the bank's resources; the HUD's first show
        // starts the analytics session.
        GameScene scene = getActiveScene();
        if (scene != null) {
            scene.onBankChanged(context.getResourceBank());
        }
    }

    @Override
    public void onHide() {
        pause();
    }

    /**
     * The view's size: the HUD and every open scene are laid out for it.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        // The stored size is also what openScene and refreshIfChanged lay scenes out with later.
        this.width = width;
        this.height = height;
        context.setScreenSize(width, height);
        SceneController hud = context.getSceneController();
        if (hud != null) {
            hud.updateScreenSize(width, height);
        }
        // Every open scene is laid out, covered ones too, so a scene uncovered later already fits.
        for (int i = 0; i < scenes.size(); i++) {
            ((GameScene) scenes.get(i)).setBoundsAndLayout(0, 0, width, height);
        }
    }

    /**
     * Paints the top scene over the paused scenes it covers, bottom first, opaque and without a
     * transform; each scene's world transforms are brought up to date first.
     */
    @Override
    public void draw(DrawContext drawContext) {
        // The world goes first so the scenes paint over it.
        drawWorld(drawContext);
        int covered = 0;
        // covered counts the paused scenes directly under the top one: for [top, A paused, B
        // paused, C] it stops at 2 and paints B, A, then the top; C and the scenes under it are
        // not painted.
        while (covered + 1 < scenes.size()
                && ((GameScene) scenes.get(covered + 1)).getActiveSprite().isPaused()) {
            covered++;
        }
        // The i < size check also keeps an empty list from being read.
        for (int i = covered; i >= 0 && i < scenes.size(); i--) {
            GameScene scene = (GameScene) scenes.get(i);
            // Only the top scene is checked for a changed layout.
            if (i == 0) {
                refreshIfChanged(scene);
            }
            // Each scene's transforms start from a reset stack.
            transforms.reset();
            scene.applyTransform(transforms, true);
            scene.renderTo(drawContext, null, 0xFF);
        }
    }

    /**
     * Draws the shown world under the scenes, over the whole view, through its stage's view (a
     * level's camera), its bounds and world transforms brought up to date first.
     */
    private void drawWorld(DrawContext drawContext) {
        GameObject world = getShownWorld();
        // Nothing is drawn unless the world's scene is a ViewContext, whose render source is then
        // used.
        RenderSource view = world != null && world.getScene() instanceof ViewContext
                ? ((ViewContext) world.getScene()).getRenderSource() : null;
        if (view != null) {
            world.reset();
            transforms.reset();
            world.applyTransform(transforms, true);
            // The view covers the whole size last given to onSizeChanged.
            view.setViewRect(0, 0, width, height);
            // Not culled against the view, as a scene draws a node without its clipped property.
            view.drawWith(drawContext, world, 0xFF, view.computeFlags(true) & ~8);
        }
    }

    /** The world drawn under the scenes (a running level), or null; the base has none. */
    protected GameObject getShownWorld() {
        return null;
    }

    /**
     * The top scene, when its sprites changed since it was last drawn (a screen opened or closed
     * in it), is laid out again with its texts prepared in their fonts. It is laid out twice, as
     * some texts get their fonts (a button's label its colour) only as they are laid out: the
     * second pass measures them with the characters they brought.
     */
    private void refreshIfChanged(GameScene scene) {
        SceneBase top = scene.getTopSprite();
        int count = scene.getSpriteCount();
        // Nothing is done when scene, top sprite and sprite count all match the last refresh, so a
        // steady screen costs three comparisons per frame.
        if (scene == drawnScene && top == drawnTop && count == drawnCount) {
            return;
        }
        drawnScene = scene;
        drawnTop = top;
        drawnCount = count;
        for (int pass = 0; pass < 2; pass++) {
            SceneUtil.refresh(scene);
            context.getFontManager().updateFonts();
            // Layout waits for a known view size; the refresh and font update still run.
            if (width > 0 && height > 0) {
                scene.setBoundsAndLayout(0, 0, width, height);
            }
        }
        // A last refresh and font update take up what the second layout brought, without laying
        // out again.
        SceneUtil.refresh(scene);
        context.getFontManager().updateFonts();
    }

    /**
     * The layer the renderer shows, or null before it shows one.
     */
    public final Layer getCurrentSurface() {
        SurfaceRenderer renderer = context.getRenderer();
        return renderer == null ? null : renderer.getSurface();
    }

    // ---------------------------------------------------------------- scenes

    /**
     * Runs request through the top scene (which closes its sprite first), or at once when no
     * scene is open.
     */
    public void showScene(SceneRequest request) {
        GameScene scene = getActiveScene();
        // With no scene open the request is applied directly; otherwise the top scene runs it.
        if (scene == null) {
            dispatchAction(request);
        } else {
            scene.runAction(request);
        }
    }

    public void dispatchAction(SceneAction action) {
        action.apply(this);
    }

    /**
     * Carries out a scene request; see the class comment.
     */
    public void openScene(int id, int flags, int subtype, SceneConfig config) {
        GameScene top = getActiveScene();
        if (id == -1) {
            if (top != null) {
                // Going back closes the top scene first; on an empty list nothing is closed and
                // the default request follows.
                closeScene(top);
            }
            // A modal screen only passes on to the next one (a level-set select with a single
            // set opens its level picker at once), so going back passes over it too.
            while (getActiveScene() != null && getActiveScene().getActiveSprite().isModal()) {
                closeScene(getActiveScene());
            }
            GameScene below = getActiveScene();
            if (below != null) {
                Diagnostics.emit("GameApp", "openScene", "back to screen " + below.getRootSprite().getType());
                // The scene now on top takes its channel slots again and is activated; it is not
                // laid out here, as onSizeChanged lays out covered scenes too.
                below.getActiveSprite().applyAllLayers();
                below.activate();
            } else {
                // Back from a screen that replaced all others (the level picker after a quit
                // mission) leads to the main menu.
                dispatchAction(SceneRequest.createDefaultRequest());
            }
            return;
        }
        // The new scene is made before any old one is closed, so a createScene that throws leaves
        // the list as it was.
        GameScene scene = sceneManager.createScene(id, flags, config);
        if (top != null) {
            if (subtype == 2) {
                // Push: the old top is only suspended and stays in the list, one below the new
                // scene.
                top.onSuspend();
            } else if (subtype == 4) {
                // Every open scene, the old top included, is closed top first.
                while (scenes.size() > 0) {
                    closeScene((GameScene) scenes.get(0));
                }
            } else {
                // Any other subtype replaces the top scene.
                closeScene(top);
            }
        }
        // Index 0 makes it the top scene, which updateScene below needs to let it take input.
        scenes.insert(scene, 0);
        // Presses on the screens it replaces or covers are let go.
        pressHolders.clear();
        // Its sound units take their slots of the channel.
        scene.getActiveSprite().applyAllLayers();
        // The screen takes its resources from the bank, and is drawn and updated once before it
        // opens (the game world makes and starts its level, the images of its draw list are
        // loaded), so that the widgets made as it is laid out find them; it is laid out once open.
        scene.getActiveSprite().onEvent(context.getResourceBank());
        drawScene(context.getResourceBank(), scene);
        updateScene(context.getResourceBank(), scene);
        scene.activate();
        // Before the first onSizeChanged the scene stays unlaid; onSizeChanged lays it out later.
        if (width > 0 && height > 0) {
            scene.setBoundsAndLayout(0, 0, width, height);
        }
    }

    private void closeScene(GameScene scene) {
        // Suspended while still in the list, then removed, then destroyed, so during destroy
        // getActiveScene already returns the scene below.
        scene.onSuspend();
        scenes.remove(scene);
        scene.destroy();
    }

    /**
     * Opens screen over the top scene with owner as its argument, e.g. a confirmation. False when
     * no scene can take it now.
     */
    public boolean prompt(int owner, int screen, int flags) {
        GameScene scene = getActiveScene();
        // Refused while the top scene has an action pending.
        if (scene == null || scene.hasPendingAction()) {
            return false;
        }
        // Subtype 2 pushes the prompt over the current scene, which stays open; owner goes in
        // boxed as the screen's only argument.
        scene.runAction(new SceneRequest(2, new SceneConfig(screen, flags, SceneArgs.of(Integer.valueOf(owner)))));
        return true;
    }

    public final int getSceneCount() {
        return scenes.size();
    }

    /**
     * Scene index of the open scenes, 0 being the top one.
     */
    public final GameScene getSceneAt(int index) {
        // Index 0 is the top scene; an index out of range is left to EntityList.get.
        return (GameScene) scenes.get(index);
    }

    /**
     * Each alias below returns this same top scene, or null with no scene open.
     */
    public final GameScene getActiveScene() {
        return scenes.size() == 0 ? null : (GameScene) scenes.get(0);
    }

    public final GameScene getCurrent() {
        return getActiveScene();
    }

    public final GameScene getCurrentScene() {
        return getActiveScene();
    }

    public final GameScene getGameScene() {
        return getActiveScene();
    }

    @Override
    public final GameScene getSceneManager() {
        return getActiveScene();
    }

    /**
     * The factory of the app's scenes.
     */
    public final SceneManager getSceneFactory() {
        return sceneManager;
    }

    /**
     * scene is handed a snapshot of the screen after the next frame. Always true.
     */
    public boolean tryRegister(SceneBase scene) {
        // addUnique keeps a scene that registers twice from getting two snapshots.
        snapshotWaiters.addUnique(scene);
        return true;
    }

    // ---------------------------------------------------------------- parts

    public final GameContext getContext() {
        return context;
    }

    public final GameContext getGameContext() {
        return context;
    }

    public final AppConfig getConfig() {
        return config;
    }

    public final AppConfig getSessionConfig() {
        return config;
    }

    /**
     * The player state, read under several names.
     */
    public final ActionContext getState() {
        return state;
    }

    public final ActionContext getApp() {
        return state;
    }

    public final ActionContext getGameApp() {
        return state;
    }

    public final ActionContext getStorage() {
        return state;
    }

    public final ActionContext getPreferences() {
        return state;
    }

    public final ActionContext getAppHost() {
        return state;
    }

    public final ActionContext getUiApp() {
        return state;
    }

    public final ActionContext getPlatform() {
        return state;
    }

    public final ActionContext getSettingsProvider() {
        return state;
    }

    /**
     * The app config, read as the app's settings.
     */
    public final AppConfig getSettings() {
        return config;
    }

    public final StoreService getStore() {
        return context.getStoreService();
    }

    public final SurfaceRenderer getGraphics() {
        return context.getRenderer();
    }

    /**
     * The scene on top, which runs the current level's screen.
     */
    public final GameScene getLevelManager() {
        return getActiveScene();
    }

    /**
     * True on small screens, whose smaller side is under the 480 pixels of the reference screen.
     */
    public final boolean isCompactMode() {
        // Never compact before the first size; 800x480 is not compact (480 is not under 480),
        // 854x400 is.
        return width > 0 && height > 0 && Math.min(width, height) < 480;
    }

    /**
     * The players of the app's cloud services. An app without cloud services has none.
     */
    public EntityList buildPlayerList(boolean withDummy) {
        // A new, empty list on every call; getFriends gets a fresh one each time too.
        return new EntityList(1, 4);
    }

    public final EntityList getFriends() {
        return buildPlayerList(false);
    }

    /**
     * The screen region the pointer overlay covers.
     */
    public void setBounds(Rect2D bounds) {
        pointerBounds = bounds;
    }

    public final Rect2D getBounds() {
        return pointerBounds;
    }

    public final SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public final StringTable getStringTable() {
        return context.getStringTable();
    }

    /**
     * The default graphics detail: the device's CPU_RATING, within 0 and GFX_DETAIL_NUM_LEVELS-1.
     */
    public Object getGfxDetail() {
        // Example with 3 levels: no CPU_RATING gives the default 2, a rating of 5 is cut to 2 and
        // -1 raised to 0; a GFX_DETAIL_NUM_LEVELS of 0 counts as 1, which always gives 0.
        int levels = Math.max(1, config.getInt("GFX_DETAIL_NUM_LEVELS"));
        int rating = context.getConfig().getInt("CPU_RATING", levels - 1);
        return Integer.valueOf(Math.max(0, Math.min(levels - 1, rating)));
    }
}
