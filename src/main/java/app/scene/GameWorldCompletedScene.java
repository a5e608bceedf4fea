/*
 * Shows an overlay once a world's levels are done. The constructor counts the event, merges its
 * button entries into layer 0 and clears layers 2 and 3. canAttachChild turns presses on two of
 * those buttons into scene requests, and runAction hands each request to the scene panel.
 * runAction drops a request while another action is pending, and for a completed, presentable
 * level with no saved state it wraps the request inside a request for scene 529. The first showing
 * starts and marks the game manager and flushes settings, and destroying the scene closes the
 * current world.
 */
package app.scene;

import app.draw.DrawList;
import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneRequest;
import game.GameManager;
import game.LevelScreen;
import game.ScoredLevel;
import app.scene3.SceneNode;
import app.ui2.GameApp;
import app.ui2.GameCore;
import ui.scene.SceneArgs;

/**
 * Displays when all levels in a world are completed.
 */
public class GameWorldCompletedScene extends OverlayScene {
    /**
     * Pairs of type and sub-kind read by canAttachChild: sub-kinds 51 and 52 lead to scene
     * requests, and 53 is left to the base class.
     */
    private static final DrawList COMPLETED_LAYOUT = new DrawList(new int[] {
            508, 51, 508, 52, 508, 53 });
    private GameManager worldModel;

    public GameWorldCompletedScene(HomeScene game_, int sceneId_, int flags_,
            SceneArgs parameters_) {
        super(game_, sceneId_, flags_, parameters_);
        GameApp app = (GameApp)getSession().getApp();
        // Read once here; the three getters below all go through this game manager.
        worldModel = app.getGameManager();
        app.getStatistics().recordEvent("NumLevelsCompleted");

        mergeLayer(0, COMPLETED_LAYOUT);
        setLayer(2, 0);
        setLayer(3, 0);
        setAbbreviatedTitle("SceneGameWorldCompleted");
    }

    @Override
    protected boolean canAttachChild(SceneNode node) {
        boolean result = super.canAttachChild(node);
        // Only type-508 buttons the base class did not accept are handled here; sub-kind 53, and
        // any sub-kind other than 51 or 52, returns the base result, which is false.
        if (!result && node.getType() == 508 && node.getSubKind() != 53) {
            SceneRequest request;
            if (node.getSubKind() == 51) {
                request = new SceneRequest(1, new SceneConfig(556));
            } else {
                if (node.getSubKind() != 52) {
                    return result;
                }
                request = SceneRequest.createSimpleRequest(543);
            }
            // Prompting is allowed, so runAction may wrap this request; the result is false when
            // another action was already pending, and true otherwise.
            result = runAction(request, true);
        }
        return result;
    }

    protected final GameManager getGameManagerRef() {
        return worldModel;
    }

    protected final LevelScreen getLevelRef() {
        return worldModel.getCurrentLevel();
    }

    protected final ScoredLevel getScoredLevelRef() {
        // The cast assumes the current level's current node is a ScoredLevel; any other type
        // throws ClassCastException.
        return (ScoredLevel)worldModel.getCurrentLevel().getCurrentNode();
    }

    protected boolean runAction(SceneRequest act, boolean promptAllowed) {
        GameScene scenePanel = getScenePanel();
        // Only one action may wait at a time; a second one is dropped and reported as false so the
        // caller keeps its own result.
        if (scenePanel.hasPendingAction()) {
            return false;
        }

        if (promptAllowed) {
            GameCore app = (GameCore)getSession();
            if (app.isLevelComplete() && app.isPresentable()) {
                // With saved state only the rate-app time is recorded and the request runs
                // unchanged.
                if (getContext().hasSavedState()) {
                    app.recordRateAppTime();
                } else {
                    // wrap the original request so it runs after scene 529
                    act = new SceneRequest(1, new SceneConfig(529, 0, new SceneArgs()
                                        .withBundle(act)));
                }
            }
        }

        scenePanel.runAction(act);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // The current world is closed after the base teardown has run.
        super.onDestroy();
        ((GameCore)getSession()).closeCurrentWorld();
    }

    @Override
    public void onShown() {
        GameManager model = getGameManagerRef();
        // The start-and-mark and the settings flush happen only while getOpenCount() is 0, and
        // before the base onShown runs.
        if (getOpenCount() == 0) {
            model.startAndMark();
            getSession().getApp().flushSettings();
        }
        super.onShown();
    }
}
