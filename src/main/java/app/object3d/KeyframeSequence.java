/*
 * Maps world time to sequence time along a line through a reference point: getPosition returns
 * referenceSequenceTime + speed * (worldTime - referenceWorldTime). setPosition moves the
 * reference point, and setSpeed first moves it to the current position and then changes the slope.
 * isActive and the weight tell whether, and how strongly, the bound tracks apply.
 */
package app.object3d;

import app.loader.AbstractBinaryLoader;
import app.ui.node.Node;
import java.io.DataInput;
import java.io.IOException;

/**
 * Controls the animation tracks bound to it (type 201): their blending weight, the world-time
 * interval in which they are active, and the mapping from world time to sequence time, which
 * runs at a speed from a reference point.
 */
public class KeyframeSequence extends Node {
    private float weight = 1.0F;
    /**
     * activeStart and activeEnd both start at 0, so a new sequence is active at all times.
     */
    private int activeStart;
    private int activeEnd;
    private float speed = 1.0F;
    private int referenceWorldTime;
    private float referenceSequenceTime;

    public KeyframeSequence() {
        super(null, 201, 0);
    }

    protected KeyframeSequence(KeyframeSequence src) {
        super(src);
        this.weight = src.weight;
        this.activeStart = src.activeStart;
        this.activeEnd = src.activeEnd;
        this.speed = src.speed;
        this.referenceWorldTime = src.referenceWorldTime;
        this.referenceSequenceTime = src.referenceSequenceTime;
    }

    @Override
    public Object copy() {
        return new KeyframeSequence(this);
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public final float getWeight() {
        return weight;
    }

    /** Sets the world times at which the control starts and stops; equal times mean always. */
    public void setActiveInterval(int start, int end) {
        this.activeStart = start;
        this.activeEnd = end;
    }

    public final boolean isActive(int worldTime) {
        // The interval is half-open: with start 100 and end 200, world time 100 is active and 200
        // is not.
        return (activeStart == activeEnd) || ((worldTime >= activeStart) && (worldTime < activeEnd));
    }

    /**
     * Changes the speed from a world time on; the sequence time at that world time is kept, so
     * the position does not jump.
     */
    public void setSpeed(float speed, int worldTime) {
        // Order matters here: the position is taken with the old speed and reference before they
        // change. For example, at speed 1 from (0, 0), setSpeed(2, 100) stores the reference (100,
        // 100), so world time 150 gives 100 + 2 * 50 = 200.
        this.referenceSequenceTime = getPosition(worldTime);
        this.referenceWorldTime = worldTime;
        this.speed = speed;
    }

    public final float getSpeed() {
        return speed;
    }

    /** Makes the given sequence time fall at the given world time. */
    public void setPosition(float sequenceTime, int worldTime) {
        // The speed is kept; only the reference point moves.
        this.referenceSequenceTime = sequenceTime;
        this.referenceWorldTime = worldTime;
    }

    /** Returns the sequence time at a world time. */
    public final float getPosition(int worldTime) {
        return referenceSequenceTime + speed * (worldTime - referenceWorldTime);
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        super.readFrom(in, loader);
        loader.convertItem(201, this, in);
    }
}
