package app.scene4;

import app.scene.HomeScene;
import app.scene3.SceneNode;
import app.tool.TouchTool;
import game.LevelScreen;
import ui.scene.OrientedElement;
import ui.scene.PagerView;
import ui.scene.PlainElement;
import ui.scene.ScaledElement;
import ui.scene.SceneArgs;

/**
 * Base for in-game UI overlays; the back, menu and key hooks return false unless overridden.
 */
public abstract class GameScreen extends ViewNode {
    private final OrientedElement[] slots = new OrientedElement[1];
    private PagerView currentState;

    public GameScreen(HomeScene homeScene, int id, int layer, SceneArgs sceneArgs) {
        super(homeScene, id, layer, sceneArgs);
        ui.scene2.SceneNode canvas = getController();
        canvas.setRenderFlags(15359);
        canvas.clearState();
        setName("GameUI");
        resetBackground();
    }

    public abstract void buildUi();

    public boolean onBackPressed() {
        return false;
    }

    public boolean onMenuPressed() {
        return false;
    }

    public boolean onKeyDown(int i) {
        return false;
    }

    /**
     * True while the overlay is being brought in (depth 4).
     */
    public boolean isPlaying() {
        return isShowing();
    }

    /**
     * True while the level the overlay shows is in its active state.
     */
    public boolean isRunning() {
        LevelScreen screen = getScreen();
        return screen != null && screen.isRunning();
    }

    /**
     * Whether counter index of the level still holds the level back: here while it is above 0.
     * Overlays that show the counter may decide otherwise.
     */
    public boolean checkCounter(int index) {
        LevelScreen screen = getScreen();
        return screen != null && screen.getCounter(index) > 0;
    }

    /**
     * prevLayer must be non-null. Its header gets the screen only when it is a TouchTool, and its
     * footer only when present.
     */
    public void setState(PagerView state, PagerView prevLayer) {
        this.currentState = state;
        LevelScreen screen = getScreen();
        ScaledElement header = prevLayer.getHeaderView();
        if (header instanceof TouchTool) {
            ((TouchTool) header).setHost(screen);
        }
        PlainElement footer = prevLayer.getFooterView();
        if (footer != null) {
            footer.applySceneState(screen);
        }
    }

    // View 0 is never accepted here.
    @Override
    public int anyAccepts(SceneNode camera, int viewId) {
        if (viewId == 0) {
            return 0;
        }
        return super.anyAccepts(camera, viewId);
    }
}
