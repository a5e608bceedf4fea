/*
 * Holds the view tilt and zoom plus primary and secondary rectangles. DualSpriteNode reads the
 * rectangles for per-eye lenses, and ProjectionModel reads the tilt.
 */
package app.render;

import input.InputManager;

public class ViewState {
    private float zoom;
    private float tilt;
    private Rect2 primary = new Rect2();
    private Rect2 secondary = new Rect2(this.primary);
    private final InputManager owner;

    public ViewState(InputManager host) {
        this.owner = host;
    }

    public final Rect2 getPrimary() {
        return this.primary;
    }

    public final Rect2 getSecondary() {
        return this.secondary;
    }

    public final float getTilt() {
        return this.tilt;
    }

    public final boolean isTilted() {
        // Negative tilt counts as not tilted, the same as zero.
        return this.tilt > 0.0F;
    }

    public void setTilt(float newTilt) {
        this.tilt = newTilt;
    }

    public void setZoom(float newZoom) {
        this.zoom = newZoom;
    }

    /**
     * Same as setTilt: the stereo depth, 0 for none.
     */
    public final void setQuality(float depth) {
        setTilt(depth);
    }
}
