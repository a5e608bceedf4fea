package app.scene;

import app.draw.DrawList;
import app.game.GameScene;
import app.geometry.BoundingBox;
import app.math.MathUtil;
import app.scene3.SceneNode;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

/**
 * A timed scene showing a story item with a button; the item slides to the
 * left while the scene runs.
 */
public class StoryScene extends TimedScene {
    private static final int
        DEFAULT_DELAY = 2000;
    /** The ID of the story item to display. */
    private final int
        storyId;
    private int
        fadeStartMs;
    private AnimatedView
        storyButton;
    /**
     * Constructs a new story scene.
     * @param context
     *      the host that creates the scene.
     * @param id
     *      the scene's ID to pass to the scene manager.
     * @param args
     *      the scene configuration; its value is the story ID.
     */
    public StoryScene(HomeScene context, int id, int flags, SceneArgs args) {
        super(context, id, flags, args, 8000);
        final Object data = args.value;
        // A null value shows story 0; any other value must be an Integer.
        this.storyId = data == null?0: (Integer)data;
        this.fadeStartMs = DEFAULT_DELAY;
        // The story item and button 84 are listed so both are loaded with the scene.
        DrawList layout = new DrawList(2);
        layout.add(590, storyId);
        layout.add(508, 84);
        mergeLayer(0, layout);
        setAbbreviatedTitle("SceneStory");
    }
    @Override
    protected boolean canAttachChild(SceneNode child) {
        boolean processed = super.canAttachChild(child);
        if (!processed && (child == storyButton)) {
            final GameScene container = getScenePanel();
            container.runAction( getBundle() );
            processed = true;
        }
        return processed;
    }
    @Override
    protected SceneNode createContent2() {
        final SceneController game = getGame();
        final int storyId = this.storyId;
        PagerView scrolledView = null;
        final SceneNode indicator = (SceneNode)game.createObjectWith(590, storyId,
            /*emitter=*/null);
        // Without a story item the scene turns modal and returns null content; storyButton then
        // stays null.
        if (indicator == null) setModal(true);
    	else{
        scrolledView = getInactiveChild();
        scrolledView.setPendingChild( indicator );
        createOverlayLayer(scrolledView);
        final AnimatedView fillButton = createSceneWith(
            84, game.createDrawable(1852143732), /*style*/null);
        scrolledView.addTrigger(fillButton);
        storyButton = fillButton;
    	}
        return scrolledView;
    }
    @Override
    protected void onStatusChanged(int elapsed) {
        super.onStatusChanged(elapsed);
        // The slide is frozen while an action is pending or a transition runs.
        if (!getScenePanel().hasPendingAction() && !isTransitioning()) {
            /* the slide starts at fadeStartMs and ends at the scene's end value. */
            final int endAt = this.getCurrentValue();
            final int elapsedMs = this.getProgress();
            // E.g. fadeStartMs 2000, endAt 8000, elapsed 5000: (5000 - 2000) / 6000 = 0.5, eased
            // to 0.5. Before fadeStartMs the factor is 0, and past endAt it is clamped to 1.
            final float moveFactor =
                (elapsedMs < fadeStartMs? 0:
                MathUtil.interpolateCosine(0, 1,
                    Math.min(1,
                        (elapsedMs - fadeStartMs) / (float)(endAt - fadeStartMs)
                    )
                )
                );
            /* slide the item to the left and center it vertically. */
            final PagerView overlay = this.createOverlay();
            final SceneNode item = overlay == null? null: overlay.getPendingChild();
            if (item == null) return;
            final BoundingBox inner = overlay.getShape();
            final BoundingBox formOuter = item.getShape();
            // At factor 1 the item moves left by as much as it is wider than the overlay; a
            // narrower item gives a negative value and moves right.
            final float moveLeft = formOuter.extentX() - inner.extentX();
            final float moveY = (inner.extentY() - formOuter.extentY()) * .5f;
            item.prepareMatrix().translate(1,
                -moveLeft * moveFactor, moveY, 0f);
        }
    }
}
