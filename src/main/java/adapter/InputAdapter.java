/*
 * Counts how many users want each of the two sensor slots and keeps each slot's last reading and
 * its time. Callers switch slots through setMotionSensing, which counts up or down. A subclass
 * feeds readings to dispatchSensor, which stores each in a per-slot array and forwards that same
 * array to the InputManager; getLatest and getTime read the stored values.
 */
package adapter;

import app.util.Bounds;
import input.InputManager;

/**
 * The sensor source of an InputManager. Slots (0 accelerometer, 1 rotation vector) are enabled by
 * count, so every user that enables a slot must disable it again; each slot keeps its latest
 * reading for the game to poll.
 */
public abstract class InputAdapter {
    private static final int SLOT_COUNT = 2;

    protected final InputManager handler;
    /** How many users have the slot enabled. */
    protected final int[] counts = new int[SLOT_COUNT];
    /**
     * One array per slot, null until the first reading; a reading of a different length replaces
     * it.
     */
    private final float[][] latest = new float[SLOT_COUNT][];
    /**
     * The time of each slot's last reading; 0 before any.
     */
    private final long[] times = new long[SLOT_COUNT];

    public InputAdapter(InputManager handler) {
        this.handler = handler;
    }

    protected void setSensorEnabled(int index, boolean enabled) {
        if (enabled) {
            counts[index]++;
        } else if (counts[index] > 0) {
            counts[index]--;
        }
    }

    /**
     * Enables or disables the sensor slots listed in slots.
     */
    public void setMotionSensing(Bounds slots, boolean enabled) {
        for (int i = 0; i < slots.size(); i++) {
            int index = slots.get(i);
            // Indices outside 0 to 1 are skipped without notice.
            if (index >= 0 && index < SLOT_COUNT) {
                setSensorEnabled(index, enabled);
            }
        }
    }

    /**
     * True when the device has the sensor of slot index; the base adapter has none.
     */
    public boolean hasSensor(int index) {
        return false;
    }

    public final boolean isEnabled(int index) {
        return counts[index] > 0;
    }

    /**
     * Keeps a copy of a reading of slot index taken at time, and sends it to the game.
     */
    protected void dispatchSensor(int index, long time, float[] values) {
        float[] copy = latest[index];
        // The stored array is reused while the length matches, so the array the handler gets, and
        // getLatest returns, is overwritten by the next reading; a holder that needs it longer
        // must copy it.
        if (copy == null || copy.length != values.length) {
            copy = new float[values.length];
            latest[index] = copy;
        }
        System.arraycopy(values, 0, copy, 0, values.length);
        times[index] = time;
        handler.submitSensorEvent(index, time, copy);
    }

    /**
     * The latest reading of slot index, or null before any.
     */
    public final float[] getLatest(int index) {
        return latest[index];
    }

    public final long getTime(int index) {
        return times[index];
    }
}
