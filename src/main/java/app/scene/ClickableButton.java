/*
 * Whenever the layer change reports state 2, calls sync on tracker 0 of the cloud node taken from
 * the context when the button was built.
 */
package app.scene;

import app.scene5.SceneNode;
import ui.scene.ViewParams;

public class ClickableButton extends NavigableScene {
    private final SceneNode manager;

    public ClickableButton(HomeScene gameContext, int i, int i2, ViewParams viewParams) {
        super(gameContext, i, i2, viewParams);
        this.manager = gameContext.getContext().getCloud();
    }

    @Override
    protected void onLayerChanged(int i, int i2) {
        if (i2 == 2) {
            this.manager.getTracker(0).sync();
        }
    }
}
