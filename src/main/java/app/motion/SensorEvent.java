/*
 * The values array always has length 3, one slot per axis, and the event type is set once in the
 * constructor.
 */
package app.motion;

import app.event.GameEvent;

/**
 * A reading of the motion sensor, sent as event type 16384: the acceleration along the device's
 * x, y and z axes.
 */
public class SensorEvent extends GameEvent {
    public final float[] values = new float[3];

    public SensorEvent() {
        this.type = 16384;
    }
}
