/*
 * An abstract scene node that shows an integer counter. On each status change it takes score 0 of
 * the attached level screen as the target and moves the shown value toward it. Subclasses supply
 * the text element. Once the screen reports a state, the target is frozen and the value jumps to
 * it.
 */
package app.scene4;

import app.scene3.SceneNode;
import game.LevelScreen;
import gui.element.TextElement;
import ui.scene.SceneController;

public abstract class CountingLabel extends SceneNode {
    private LevelScreen screen;
    private boolean finished;
    private int rate;
    /**
     * Integer.MIN_VALUE means nothing has been shown yet, so the first update jumps straight to
     * the target.
     */
    private int displayed = Integer.MIN_VALUE;
    private int target = 0;
    private StringBuffer buffer = new StringBuffer(16);

    public CountingLabel(SceneController sceneContext, int kind,
                         int layerId, int rate) {
        super(sceneContext, kind, layerId);
        setRate(rate);
    }

    // Moves the shown value toward the target by rate/1000 of the gap, or jumps when that step is zero.
    private void updateText(int status, boolean animate) {
        if (displayed != target) {
            TextElement textElement = getTextTarget();
            if (textElement != null) {
                if (displayed == Integer.MIN_VALUE || !animate) {
                    displayed = target;
                } else {
                    int diff = target - displayed;
                    // With rate 100, a gap of 50 moves 5 per update. Once the gap falls to 9 or
                    // less, the step rounds to 0 and the value jumps to the target.
                    int step = diff * rate / 1000;
                    displayed += step == 0 ? diff : step;
                    if (displayed > target) {
                        displayed = target;
                    }
                }
                // Reuses one buffer for every update.
                buffer.setLength(0);
                buffer.append(displayed);
                textElement.setTextBuffer(buffer);
            }
        }
    }

    protected void onScreenSet(LevelScreen screen) {
    }

    public final void setScreen(LevelScreen screen) {
        this.screen = screen;
        finished = false;
        if (screen != null) {
            onScreenSet(screen);
            // Shows the current target at once, without animating.
            updateText(0, false);
        } else {
            destroyChildren();
        }
    }

    public void setRate(int value) {
        rate = value;
    }

    public void setTarget(int value) {
        target = value;
    }

    @Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        LevelScreen screen = getCurrentScreen();
        if (screen != null) {
            if (!finished) {
                setTarget(screen.getScore(0));
                if (screen.hasState()) {
                    // After this the target stops following the score, and the false animate flag
                    // makes the next update jump.
                    finished = true;
                }
            }
            updateText(status, !finished);
        }
    }

    protected LevelScreen getCurrentScreen() {
        return screen;
    }

    protected abstract TextElement getTextTarget();
}
