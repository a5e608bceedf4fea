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
import ui.scene2.LayoutNode;

/**
 * Base for in-game UI overlays; the back, menu and key hooks return false unless overridden.
 */
public abstract class GameScreen extends ViewNode {
    private final OrientedElement[] slots = new OrientedElement[1];
    private PagerView currentState;

    public GameScreen(HomeScene homeScene, int id, int layer, SceneArgs sceneArgs) {
        super(homeScene, id, layer, sceneArgs);
        LayoutNode canvas = getLayoutNode();
        canvas.getSubScene(15359);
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
