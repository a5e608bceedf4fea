/*
 * Pairs a fixed property id with a replaceable clip and a segment made once per channel.
 */
package app.anim;

/**
 * One animated property of a timeline: the clip that drives it and the segment of time it plays
 * in. The property ids are those of app.core.Layoutable.applyValue.
 */
public class Channel {

    private final int property;
    private Clip clip;
    /**
     * Never replaced; callers change its range and value in place through getSegment.
     */
    private final Segment segment = new Segment();

    public Channel(int property) {
        this.property = property;
    }

    public final int getProperty() {
        return property;
    }

    public final Clip getClip() {
        return clip;
    }

    public void setClip(Clip clip) {
        this.clip = clip;
    }

    public final Segment getSegment() {
        return segment;
    }
}
