/*
 * A mutable holder whose defaults are scale 1.0, meaning no resizing, and handedness 1; the
 * setters replace the values without checks.
 */
package app.game;

/**
 * The player's body as the stereo view uses it: its scale (configured height over the user's
 * height) and handedness.
 */
public class Avatar {
    private float scale = 1.0f;
    private int handedness = 1;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public final float getScale() {
        return scale;
    }

    public void setHandedness(int handedness) {
        this.handedness = handedness;
    }

    public final int getHandedness() {
        return handedness;
    }
}
