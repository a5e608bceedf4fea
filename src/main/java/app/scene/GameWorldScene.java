/*
 * Hosts the play screen of a world. The constructor sets flags, merges button entries, and creates
 * a left GameScreen, a right PlainScreen and a scene-tool child, while the GameManager supplies
 * the current level that most methods read. dispatchTouch enters mode 0 and binds a level when
 * none is live; onShown prepares that level and the panels and records the depth state, and it may
 * save and lower DEPTH_3D, which finish writes back. updatePanels switches between showPanels and
 * hideSocialPanels by the tool's state, and both keep the blend mode, pause state and depth flags
 * in step.
 */
package app.scene;

import app.draw.DrawList;
import app.game.ApplicationSettings;
import app.game.GameContext;
import app.game.SceneConfig;
import app.game.SceneRequest;
import game.GameManager;
import game.LevelGroup;
import game.LevelScreen;
import app.resource.ResourceBank;
import ui.scene.SceneController;
import app.scene3.SceneNode;
import app.scene4.GameScreen;
import app.scene4.PlainScreen;
import text.DefaultFont;
import app.tool.AbstractSceneTool;
import app.touch.TouchEvent;
import app.touch.TouchHandler;
import app.ui2.GameApp;
import app.ui2.GameCore;
import store.Product;
import store.StoreManager;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;

public class GameWorldScene extends OverlayScene implements TouchHandler {
    protected static final int SCENE_FLAGS_PRIMARY = SceneBase.nextSceneId();

    protected static final int SCENE_FLAGS_SECONDARY = SceneBase.nextSceneId();

    /**
     * Pairs of type and sub-kind merged into layer 0; the 591 and 592 entries match the two panels
     * the constructor creates.
     */
    private static final DrawList BUTTON_TABLE = new DrawList(new int[] { 508, 11, 508, 65, 591, 0, 592, 0 });

    /**
     * Its idle or closing state decides which way updatePanels switches, and finish checks whether
     * it is still editing.
     */
    private AbstractSceneTool gameLayer;

    /**
     * Whether flag 2097152 of set 3 was on when onShown ran; hideSocialPanels restores the flag
     * from it, undoing the set done by showPanels.
     */
    private boolean depthEnabled;

    /**
     * Bits 0x1800000 of flag set 3, captured in onShown; updateDepthFlags sets or clears them on
     * this scene and on the overlay sprite.
     */
    private int depthFlags;

    private SceneRequest startAction = new SceneRequest(1, new SceneConfig(539));

    private SceneRequest exitAction = new SceneRequest(1, new SceneConfig(540));

    /**
     * -1 means there is nothing to restore; any other value is the DEPTH_3D setting that onShown
     * saved before lowering it.
     */
    private int savedDepthSetting = -1;

    private final GameManager worldModel;

    private GameScreen leftPanel;

    private PlainScreen rightPanel;

    public GameWorldScene(HomeScene game_, int sceneId_, int flags_, SceneArgs parameters_) {
        super(game_, sceneId_, flags_, parameters_);
        setFlagsAt(3, 7360);
        clearFlagsAt(3, 1064960);
        resetDividers();
        resetOpener();
        mergeLayer(0, BUTTON_TABLE);
        resetBackground();
        addOrder(2);
        addOrder(3);
        worldModel = ((GameApp) getSession().getApp()).getGameManager();
        // The casts rely on type 591 creating a GameScreen and type 592 creating a PlainScreen.
        leftPanel = (GameScreen) createChild(591, 0, new SceneArgs());
        rightPanel = (PlainScreen) createChildAt(592, 0, new SceneArgs(), true);
        // The scene editor (SceneTool); onShown opens it when the level asks for it.
        gameLayer = (AbstractSceneTool) createChild(574, 0, new SceneArgs());
        setAbbreviatedTitle("SceneGameWorld");
    }

    private void applyPanelModel(PagerView panelModel_, PagerView previousModel_) {
        leftPanel.setState(panelModel_, previousModel_);
    }

    @Override
    public final void onLayoutFinished() {
        super.onLayoutFinished();
        // onBeforeLayout is an empty hook for subclasses and runs before the overlay is built; the
        // same overlay then feeds both the left panel and the social settings.
        onBeforeLayout();
        PagerView overlay = createOverlay();
        // The left panel gets the new overlay as its model and the secondary layer as the previous
        // one.
        applyPanelModel(overlay, getSecondaryLayer());
        applySocialSettings(overlay);
    }

    @Override
    public void onBankChanged(ResourceBank resourceBank_) {
        super.onBankChanged(resourceBank_);
    }

    @Override
    protected boolean handleBackKey() {
        // Back is always consumed: it runs request 536 and never falls through to the default
        // handling. The pause menu is pushed over the world (2), whose sprite the request pauses
        // (flags 2 and 0x80, see GameScene.runAction) instead of closing, so the level stays.
        SceneRequest backAction = new SceneRequest(2, new SceneConfig(536));
        backAction.setFlag(0x82);
        getScenePanel().runAction(backAction);
        return true;
    }

    @Override
    public void onAttached(SceneBase child_) {
        super.onAttached(child_);
        // Nothing happens without a content scene, and children of type 516 or 528 are ignored.
        // When this scene itself is attached, the content scene is asked to finish unless it is
        // mid-transition. Any other child makes the content scene the panel's root sprite, but
        // only when this scene is not transitioning and the content scene is not suspended.
        SceneBase secondaryOverlay = getContentScene();
        if (secondaryOverlay != null) {
            int id = child_.getType();
            if (id != 516 && id != 528) {
                if (child_ == this) {
                    if (!secondaryOverlay.isTransitioning()) {
                        secondaryOverlay.scheduleFinish();
                    }
                } else if (!isTransitioning() && !secondaryOverlay.isSuspended()) {
                    getScenePanel().setRootSprite(secondaryOverlay);
                }
            }
        }
    }

    @Override
    public void onTick(Object source, int param) {
        // Every tick, once flag 67108864 of set 3 is on, flag 2097152 is turned on too; nothing
        // here ever turns it off.
        if (hasFlagsAt(3, 67108864) && !hasFlagsAt(3, 2097152)) {
            setFlagsAt(3, 2097152);
        }
    }

    @Override
    public void dispatchTouch(ResourceBank resourceBank_) {
        // The game is flushed unless flag 32768 of set 3 is set.
        if (!hasFlagsAt(3, 32768)) {
            getGame().flush();
        }
        LevelScreen level = worldModel.getCurrentLevel();
        // An expired level is released first, so the check below treats it as missing.
        if (level != null && level.isExpired()) {
            worldModel.releaseLevel();
            level = null;
        }
        // Enters mode 0 and binds the resulting current level to this scene before the base
        // dispatch runs; a scene closing after it was open (depth 4) enters none, as the level
        // it ended was let go.
        if (level == null && !(isShowing() && getOpenCount() > 0)) {
            worldModel.enterMode(0);
            worldModel.getCurrentLevel().bindScene(this);
        }
        super.dispatchTouch(resourceBank_);
    }

    protected void applySocialSettings(PagerView group_) {
        createOverlayLayerFor(group_, 11, 1885435251);
        getContext().isLoaded();
    }

    protected void hideSocialPanels() {
        // Reverses showPanels: the blend mode is set for the hidden state, the tool is asked to
        // finish, the left panel resumes, flag 2097152 returns to the value onShown recorded, and
        // the depth flags are applied for the hidden case.
        updateBlendMode(false);
        getScenePanel().getRootSprite().applyDividers();
        gameLayer.scheduleFinish();
        getLeftPanel().setPaused(false);
        updateFlagsAt(3, 2097152, depthEnabled);
        updateDepthFlags(false);
    }

    protected PagerView getRootGroup() {
        return getActiveChild();
    }

    protected void onBeforeLayout() {
    }

    public final GameManager getWorldModel() {
        return worldModel;
    }

    protected final GameScreen getLeftPanel() {
        return leftPanel;
    }

    protected final PlainScreen getRightPanel() {
        return rightPanel;
    }

    protected final LevelScreen getLevel() {
        return worldModel.getCurrentLevel();
    }

    protected void showPanels() {
        // The tool opens on the overlay's pending child with mode 2, the left panel is paused
        // while it is open, and the depth flags are applied for the showing case.
        updateBlendMode(true);
        gameLayer.openWith(createOverlay().getPendingChild(), 2);
        getLeftPanel().setPaused(true);
        setFlagsAt(3, 2097152);
        updateDepthFlags(true);
    }

    protected void setPanelVisible(ui.scene2.SceneNode node_, boolean visible_) {
        // Showing moves the attached ancestor from layout mode 0 to 1 and leaves any other mode
        // alone, then sets flag 33554432 and joins the node to its parent. Hiding undoes these
        // steps in reverse order and always puts the ancestor back to mode 0.
        ui.scene2.SceneNode ancestor = node_.getAttachedAncestor();
        if (visible_) {
            if (ancestor.getLayoutMode() == 0) {
                ancestor.setLayoutMode(1);
            }
            node_.addFlag(33554432);
            node_.joinParent();
        } else {
            node_.propagateUp();
            node_.removeFlag(33554432);
            ancestor.setLayoutMode(0);
        }
    }

    protected void setPanelPair(GameScreen primary_, SceneNode optional_, boolean visible_) {
        // When showing, the optional node is handled before the primary; when hiding, the primary
        // goes first and the optional one follows. A null optional_ is skipped either way.
        ui.scene2.SceneNode node;
        if (visible_) {
            if (optional_ != null) {
                setPanelVisible(optional_.peekController(), visible_);
            }
            node = primary_.peekController();
        } else {
            setPanelVisible(primary_.peekController(), visible_);
            if (optional_ == null) {
                return;
            }
            node = optional_.peekController();
        }
        setPanelVisible(node, visible_);
    }

    protected void onPanelsChanged(boolean changing_) {
    }

    public void updatePanels() {
        // An idle tool means the panels show and a closing tool means they hide; any other tool
        // state changes nothing.
        SceneBase layer = gameLayer;
        if (layer != null) {
            if (layer.isIdle()) {
                showPanels();
            } else if (gameLayer.isClosing()) {
                hideSocialPanels();
            }
        }
    }

    protected void updateBlendMode(boolean showing_) {
        // With flag 1024 on the overlay, a loaded context shows it; otherwise the overlay is
        // hidden only when showing_ is true. Without the flag, it is made visible only when the
        // context is not loaded and showing_ is false. Example: flag off, context not loaded,
        // showing_ false leads to setVisible(true).
        AnimatedView target = getSecondaryOverlay();
        if (target != null) {
            boolean loaded = getContext().isLoaded();
            boolean visible;
            if (target.hasFlag(1024)) {
                if (loaded) {
                    target.show();
                    return;
                }
                if (!showing_) {
                    return;
                }
                visible = false;
            } else {
                if (loaded || showing_) {
                    return;
                }
                visible = true;
            }
            target.setVisible(visible);
        }
    }

    protected void updateDepthFlags(boolean showing_) {
        // Nothing happens unless the context is loaded. flagsOn is false only when hiding with no
        // recorded depth bits, and the same bits are then set or cleared on this scene and on the
        // overlay sprite. The stored depth setting is false while showing; when hiding it follows
        // flag 33554432 of the overlay sprite.
        GameContext context = getContext();
        if (context.isLoaded()) {
            boolean depthOff = false;
            boolean flagsOn;
            if (!showing_ && depthFlags == 0) {
                flagsOn = false;
            } else {
                flagsOn = true;
            }
            updateFlagsAt(3, depthFlags, flagsOn);
            SceneBase overlaySprite = getScenePanel().getOverlaySprite();
            overlaySprite.updateFlagsAt(3, depthFlags, flagsOn);
            boolean depthSetting = !showing_ ? overlaySprite.hasFlagsAt(3, 33554432) : depthOff;
            context.getSettingsStore().setDepthEnabled(depthSetting);
        }
    }

    @Override
    protected AnimatedView createOverlayBox(int index_, DefaultFont font_) {
        AnimatedView box = super.createOverlayBox(index_, font_);
        ui.scene2.SceneNode controller = box.peekController();
        // The render flags are the controller's stack depth with the bits 0x1bf0 ORed in.
        controller.setRenderFlags(controller.getStackDepth() | 0x1bf0);
        return box;
    }

    @Override
    protected SceneNode createContent2() {
        SceneController factory = getGame();
        PagerView rootGroup = getRootGroup();
        // The root group gets a node of kind 3 as its pending child, a hint, and flag 4194304
        // cleared before it is returned as the content.
        rootGroup.setPendingChild(factory.createNodeOfKind(3));
        addHint(rootGroup, "SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
        rootGroup.removeFlag(4194304);
        return rootGroup;
    }

    @Override
    public void finish() {
        // A tool still editing makes updatePanels run first, so the panels settle before the base
        // finish.
        if (getLevel() != null) {
            AbstractSceneTool tool = gameLayer;
            if (tool != null && tool.isEditing()) {
                updatePanels();
            }
        }
        super.finish();
        LevelScreen level = getLevel();
        if (level != null) {
            // Flag 32 on the level leaves it as it is. Otherwise flag 64 closes the whole world,
            // and without 64 the level is exited unless flag 16 is set. The listener that onShown
            // added is removed whenever a level exists.
            if (!level.hasFlagsAt(3, 32)) {
                if (level.hasFlagsAt(3, 64)) {
                    ((GameCore) getSession()).closeCurrentWorld();
                } else if (!level.hasFlagsAt(3, 16)) {
                    level.exitGame();
                }
            }
            level.removeListener(this);
        }
        // restore the depth setting saved in onShown()
        if (savedDepthSetting != -1) {
            getSession().getApp().getSettings().putIntSetting("DEPTH_3D", savedDepthSetting);
        }
    }

    @Override
    protected void registerScene() {
        super.registerScene();
    }

    @Override
    public boolean canInteract(TouchEvent event_, int param_, int action_) {
        LevelScreen level = getLevel();
        // Only events coming from the current level are judged here; other sources go to the base
        // class. Nothing is allowed during a transition. Action 5 is also refused while the left
        // panel plays, or while it runs with the level's counter 0 above zero and the panel's
        // check of counter 0 passing.
        if (event_ == level) {
            boolean transitioning = isTransitioning();
            boolean result = false;
            if (!transitioning) {
                if (action_ == 5) {
                    GameScreen panel = getLeftPanel();
                    if (panel.isPlaying() || panel.isRunning() && level.getCounter(0) > 0 && panel.checkCounter(0)) {
                        return result;
                    }
                }
                result = true;
            }
            return result;
        }
        return super.canInteract(event_, param_, action_);
    }

    @Override
    public void onShown() {
        LevelScreen level = getLevel();
        // A level with any attempts gets ensureFinished before the base onShown runs.
        if (level.getAttempts() != 0) {
            level.ensureFinished();
        }
        super.onShown();
        // After the base call, a bonus is scheduled and this scene starts listening to the level;
        // finish removes that listener.
        level.scheduleBonus();
        level.addListener(this);
        GameScreen panel = getLeftPanel();
        PagerView overlay = createOverlay();
        updateBlendMode(false);
        // The left panel opens on the overlay's pending child with 0, whereas showPanels opens the
        // tool with 2.
        panel.openWith(overlay.getPendingChild(), 0);
        updateOverlayLayer(overlay);
        panel.buildUi();
        SceneBase right = getRightPanel();
        if (right != null) {
            // The right panel opens on the scene panel with -3 whenever it exists.
            right.openWith(getScenePanel(), -3);
        }
        // Both values are recorded for later use by hideSocialPanels and updateDepthFlags.
        depthEnabled = hasFlagsAt(3, 2097152);
        depthFlags = getFlagsAt(3) & 0x1800000;
        ApplicationSettings settings = getSession().getApp().getSettings();
        GameContext context = getContext();
        // DEPTH_3D is lowered only when the store is enabled and ready, the stereoscopic_3d
        // product exists unbought, and this world's sub-index exceeds the product's priority. For
        // example, priority 2 and sub-index 3 save the current value and put the minimum default.
        // When the store is disabled or not ready, savedDepthSetting keeps its earlier value.
        if (context.getStoreState().isEnabled()) {
            StoreManager storeManager = context.getStoreManager();
            if (storeManager != null && storeManager.isReady()) {
                Product product = storeManager.getCatalog().findProduct("stereoscopic_3d");
                if (product != null && !product.isPurchased()
                        && ((LevelGroup) getWorldModel()).getSubIndex() > product.getPriority()) {
                    savedDepthSetting = settings.getIntSetting("DEPTH_3D");
                    settings.putMinDefault("DEPTH_3D");
                } else {
                    savedDepthSetting = -1;
                }
            }
        }
        // Flag 4 on the level works once: it is cleared and the panels are switched a single time.
        if (level.hasFlagsAt(3, 4)) {
            level.clearFlagsAt(3, 4);
            if (gameLayer != null) {
                updatePanels();
            }
        }
    }

    /**
     * pauseTimer() and resumeTimer() (the app leaving and coming back) pair exitGame() with
     * ensureFinished() on the current level.
     */
    @Override
    public void pauseTimer() {
        super.pauseTimer();
        // The level is gone when the scene closes after it ended.
        if (getLevel() != null) {
            getLevel().exitGame();
        }
    }

    @Override
    public void resumeTimer() {
        super.resumeTimer();
        if (getLevel() != null) {
            getLevel().ensureFinished();
        }
    }

}
