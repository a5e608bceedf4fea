/*
 * A StatusPanel subclass that adds nothing; all eight arguments, including the count rate and the
 * four colour regions, go to StatusPanel unchanged.
 */
package app.scene4;

import font.render.Color;
import ui.scene.SceneController;

/**
 * The in-level score counter: a status panel in its short form, counting at the given rate.
 */
public class ScoreLabel extends StatusPanel {

    public ScoreLabel(SceneController sceneContext, int kind, int layerId, int rate, Color textRegion, Color titleRegion,
            Color countRegion, Color valueRegion) {
        super(sceneContext, kind, layerId, rate, textRegion, titleRegion, countRegion, valueRegion);
    }
}
