/*
 * Adds each tick's delta to a running time, reads the source at that total, and scales it by the
 * parent's alpha to set the clip's alpha.
 */
package app.behavior;

import app.graphics.TwoColorNode;
import app.scene3.SceneNode;
import app.scene3.TimedBehavior;

/**
 * Drives the alpha of a clip node from a source over time, relative to the parent's color.
 */
public class Behavior extends TimedBehavior {

    private final SceneNode clip;
    private final TwoColorNode parent;
    private final BehaviorSource source;
    private int time;

    public Behavior(SceneNode clip, TwoColorNode parent, BehaviorSource source) {
        this.clip = clip;
        this.parent = parent;
        this.source = source;
    }

    public final SceneNode getClip() {
        return clip;
    }

    public final TwoColorNode getParentNode() {
        return parent;
    }

    /** The clip's alpha becomes the source's value (0 to 1) times the parent color's alpha. */
    @Override
    protected void onTick(int delta) {
        time += delta;
        float value = Math.max(0.0F, Math.min(1.0F, source.valueAt(time)));
        // The top byte of color 0 is taken as alpha: a parent color of 0x80FFFFFF gives 128, and a
        // value of 0.5 then gives 64.
        int parentAlpha = parent == null ? 255 : (parent.getColor(0) >>> 24);
        clip.setAlpha((int) (value * parentAlpha));
    }

    @Override
    public Object copy() {
        // The copy shares clip, parent and source but starts its own time at 0.
        return new Behavior(clip, parent, source);
    }
}
