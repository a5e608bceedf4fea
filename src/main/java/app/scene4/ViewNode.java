/*
 * An abstract overlay scene bound to the game manager's current level. It registers itself as a
 * clip target on that level once layout finishes and removes itself when destroyed. The manager is
 * looked up once, from the home scene's storage.
 */
package app.scene4;

import app.scene.HomeScene;
import app.scene.OverlayScene;
import app.scene3.SceneNode;
import app.ui2.GameApp;
import game.GameManager;
import game.LevelScreen;
import ui.scene.SceneArgs;

public abstract class ViewNode extends OverlayScene {
    private final GameManager screenManager;

    public ViewNode(HomeScene homeScene, int id, int layer, SceneArgs sceneArgs) {
        super(homeScene, id, layer, sceneArgs);
        setFlags(3, 16388);
        resetDividers();
        resetOpener();
        screenManager = ((GameApp) homeScene.getContext().getStorage()).getGameManager();
    }

    @Override
    public void onLayoutFinished() {
        // The if-absent call keeps repeated layouts from registering twice.
        screenManager.getCurrentLevel().addClipTargetIfAbsent(this);
        super.onLayoutFinished();
    }

    protected final LevelScreen getScreen() {
        return screenManager
                .getCurrentLevel();
    }

    public void setPaused(boolean enabled) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SceneNode screen = getScreen();
        // The current level can be null at destroy time, and then there is nothing to remove.
        if (screen != null) {
            screen.removeClipTarget(this);
        }
    }
}
