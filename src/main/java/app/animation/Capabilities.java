/*
 * Maps world time onto the time inside one animation of a scene node from a start and finish fixed
 * at construction, and tells when a hiding animation has ended; repeat mode, id and label are set
 * afterwards.
 */
package app.animation;

import app.scene3.SceneNode;

/**
 * An animation of a scene entity as an animation file gives it: the entity it plays on, the
 * world-time interval in which it runs, what happens after it (see
 * {@link AnimationBase#parseEndAction}: 0 hold, 1 loop, 2 hide), and the id and label it is
 * found by.
 */
public class Capabilities {
    private final SceneNode target;
    private final int start;
    private final int finish;
    private int repeatMode;
    private int id;
    private String label;

    public Capabilities(SceneNode target, int start, int finish) {
        this.target = target;
        this.start = start;
        this.finish = finish;
    }

    public final SceneNode getTarget() {
        return target;
    }

    public final int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public final int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public final String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the time into the animation at a world time: 0 before the start, and after the
     * finish the time wrapped round for a looping animation, or the whole length otherwise.
     */
    public final int getLocalTime(int worldTime) {
        // Start 100 and finish 300 give length 200; at world time 550 the offset is 450, so a
        // looping animation reports 50 and any other reports 200.
        int length = finish - start;
        int time = worldTime - start;
        if (time < 0) {
            return 0;
        }
        // A finish at or before the start leaves length 0 or below, and the offset is then
        // returned as it is, with no wrap or limit.
        if (length > 0 && time >= length) {
            return (repeatMode == 1) ? time % length : length;
        }
        return time;
    }

    /** True once a hiding animation is over, when its entity is no longer shown. */
    public final boolean isHidden(int worldTime) {
        // At exactly the finish time a hiding animation already counts as hidden.
        return (repeatMode == 2) && (worldTime >= finish);
    }
}
