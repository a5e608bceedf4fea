/*
 * Keeps a scale that moves linearly between a start and end value according to the ViewState tilt,
 * and rescales it for other field-of-view angles. setEndpoints recomputes the current value from
 * the tilt at the time of the call. A later change to the tilt does not show until setEndpoints or
 * interpolate runs again.
 */
package app.render;

public class ProjectionModel {
    private float currentValue;
    private float startValue;
    private float endValue;
    private float referenceAngle = (float) (Math.PI / 2);
    private float range = 300.0F;
    private final ViewState state;

    public ProjectionModel(ViewState screenState) {
        this.state = screenState;
        // The state's tilt is read here, so screenState must not be null.
        this.setEndpoints(0.0F, 0.13F, (float) (Math.PI / 2));
    }

    public static float computeScale(float width, float distance, float fovX) {
        float fovRadians = fovX / 2.0F;
        float halfTan = (float)Math.tan(fovRadians);
        float halfWidth = width / 2.0F;
        // Example: width 2, distance 1 and fovX π/2 give tan(π/4) = 1 and a half width of 1, so
        // the result is 1.
        return distance * halfTan / halfWidth;
    }

    public final float getRange() {
        return this.range;
    }

    public final float scaleForAngle(float angle) {
        // Exact float equality takes the shortcut. Otherwise the scale is tan(angle/2)/tan(ref/2);
        // for example, ref π/2 and angle π/3 give about 0.577 times the current value.
        if (angle == this.referenceAngle) {
            return this.currentValue;
        } else {
            double tanHalf = Math.tan(angle / 2.0F);
            double refHalfTan = Math.tan(this.referenceAngle / 2.0F);
            float scale = (float)(tanHalf / refHalfTan);
            return this.currentValue * scale;
        }
    }

    public final float getViewRange() {
        return this.range;
    }

    public void setRange(float newRange) {
        this.range = newRange;
    }

    protected void interpolate(float alpha) {
        // Example: endpoints 0 and 0.13 with a tilt of 0.5 give 0.065.
        this.currentValue = this.startValue + (this.endValue - this.startValue) * alpha;
    }

    public void setEndpoints(float startScale, float endScale,float refAngle) {
        this.startValue = startScale;
        this.endValue = endScale;
        this.referenceAngle = refAngle;
        this.interpolate(this.state.getTilt());
    }

    /**
     * Same as setRange: the distance between the eyes.
     */
    public final void setEyeDistance(float distance) {
        setRange(distance);
    }

    /**
     * The current stereo scale, between the two endpoints by the tilt.
     */
    public final float getScale() {
        return this.currentValue;
    }

    /**
     * True while the view is tilted, i.e. stereo is in use.
     */
    public final boolean isEnabled() {
        return this.state.isTilted();
    }
}
