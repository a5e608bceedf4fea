/*
 * Carries one menu action as values fixed by the constructor: the requested screen or action id,
 * the container panel id, a value, and the scene it belongs to.
 */
package app.consent;

import app.game.GameScene;

/**
 * A menu action: the screen (or action) id that was asked for, the id of the container panel
 * it concerns, a value, and the scene it happened in.
 */
public class ActionEvent {
    public final int screenId;
    public final int containerId;
    public final int value;
    private final GameScene scene;

    public ActionEvent(GameScene scene, int screenId, int containerId, int value) {
        this.scene = scene;
        this.screenId = screenId;
        this.containerId = containerId;
        this.value = value;
    }

    public final GameScene getScene() {
        return scene;
    }
}
