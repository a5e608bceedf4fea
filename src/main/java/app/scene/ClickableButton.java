package app.scene;
import app.game.GameContext;

import app.scene5.SceneNode;
import ui.scene.ViewParams;

public class ClickableButton extends NavigableScene {
    private final SceneNode manager;

    public ClickableButton(GameContext gameContext, int i, int i2, ViewParams viewParams) {
        super(gameContext, i, i2, viewParams);
        // The cloud node is captured once, at construction.
        this.manager = gameContext.getController().getCloudNode();
    }

    @Override
    protected void onPress(int i, int i2) {
        // Only press kind 2 triggers tracker 0. Other kinds are ignored.
        if (i2 == 2) {
            this.manager.getTracker(0).trigger();
        }
    }
}
