/*
 * Holds a time range and a value paired with the time it was set; a new segment covers 0 up to
 * Integer.MAX_VALUE.
 */
package app.anim;

/**
 * A stretch of a timeline: the times it starts and ends, and the value it starts from at a time.
 */
public class Segment {
    private int start;
    private int end = Integer.MAX_VALUE;
    private float value;
    private int valueTime;

    /** Sets the time range; an end of Integer.MAX_VALUE means open-ended. */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** Sets the value the segment has at the given time. */
    public void setValue(float value, int time) {
        this.value = value;
        this.valueTime = time;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    public final float getValue() {
        return value;
    }

    public final int getValueTime() {
        return valueTime;
    }

    /** True when the time lies in the range. */
    public final boolean contains(int time) {
        // With range 100 to 200, time 100 is inside and 200 is not; the default open end still
        // leaves Integer.MAX_VALUE itself outside.
        return (time >= start) && (time < end);
    }
}
