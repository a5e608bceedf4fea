/*
 * Navigation contract for the running scene: actions are run directly or tried with flags, and
 * isBusy tells callers whether a scene change is still pending.
 */
package app.game;

/**
 * The scene that runs a screen's navigation; GameScene implements it.
 */
public interface SceneDirector {
    void runAction(SceneAction action);

    boolean tryAction(int flags);

    /**
     * True while a scene change is waiting to run.
     */
    boolean isBusy();

    /**
     * Replaces the current screen with screen.
     */
    void openScreen(int screen);
}
