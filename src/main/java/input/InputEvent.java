/*
 * Keeps four float axes that set writes together; only x and y are read back here, and getRotation
 * reports no rotation.
 */
package input;

import app.event.GameEvent;

/**
 * An event of a motion device: up to four axes, x and y first.
 */
public class InputEvent extends GameEvent {
    private float axisX;
    private float axisY;
    private float axisZ;
    private float axisRz;

    /**
     * Sets the four axes: x and y of the first stick, z and rz of the second.
     */
    public void set(float x, float y, float z, float rz) {
        this.axisX = x;
        this.axisY = y;
        this.axisZ = z;
        this.axisRz = rz;
    }

    public final float getAxisX() {
        return this.axisX;
    }

    public final float getAxisY() {
        return this.axisY;
    }

    /**
     * Copies the device rotation, as a quaternion, into out and returns true when the event carries
     * one. Axis events carry none and return false.
     */
    public boolean getRotation(float[] out) {
        // Leaves out untouched; a subclass that carries a rotation overrides this to fill it and
        // return true.
        return false;
    }
}
