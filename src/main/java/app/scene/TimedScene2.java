package app.scene;

import app.event.GameEvent;
import app.game.GameScene;
import ui.scene.SceneArgs;

/** An overlay scene that runs its bundle once a time limit is reached. */
public abstract class TimedScene2 extends OverlayScene {
    private boolean
        timedOut,
        needsCompletion;
    private final int
        targetValue,
        targetIndex;

    /**
     * Constructs a new timed scene.
     * @param context
     *      the host that creates the scene.
     * @param entityId
     *      the scene's ID to pass to the scene manager.
     * @param args
     *      the scene configuration.
     * @param index
     *      the clock to check: 0 for the progress, else the elapsed time.
     * @param end
     *      the time at which the scene completes.
     */
    public TimedScene2(HomeScene context, int entityId, int flags, SceneArgs args, int index, int end) {
        super(context, entityId, flags, args);
        this.targetIndex = index;
        this.targetValue = end;
        setBackground(0);
        setAbbreviatedTitle("SceneTimed");
    }
    /** Returns the progress for index 0, else the elapsed time. */
    public int elapsedFor(int index) {
        if(index == 0)  return getProgress();
        return getElapsedTime();
    }

    /** Determines whether the scene has reached its end. */
    protected boolean isComplete() {
        // With needsCompletion set, the scene waits until isEmpty() holds, even after time is up.
        if (needsCompletion && !isEmpty())return false;
        // setTimeUp(true) completes regardless of the clock. Otherwise, e.g. index 0 and end 3000
        // completes once progress reaches 3000.
        return this.timedOut || (elapsedFor(targetIndex) >= targetValue);
    }
    public void setTimeUp(boolean value) {
        timedOut = value;
    }
    public void setNeedsCompletion(boolean allowChildAutoHide) {
        needsCompletion = allowChildAutoHide;
    }
    @Override
    public void dispatch(GameEvent event) {
        super.dispatch(event);
    }
    @Override
    public void onStatusChanged(int flags) {
        super.onStatusChanged(flags);
        if (!isTransitioning()) {
            final GameScene scenePanel = getScenePanel();
            // The bundle runs only while no action is pending, so a run already pending is not
            // stacked.
            if( scenePanel != null
                && (!scenePanel.hasPendingAction() &&
                    this.isComplete()
                )
            ) {
                scenePanel.runAction(this.getBundle());
            }
        }
    }
}
