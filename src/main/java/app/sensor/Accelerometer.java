/*
 * readRotation tries the rotation vector from sensor 1 first and falls back to gravity from sensor
 * 0. When neither gives a usable reading it writes the identity. The adapter is only read through
 * getLatest.
 */
package app.sensor;

import adapter.InputAdapter;

/**
 * The device's orientation read from a sensor adapter: the rotation vector when there is one,
 * otherwise the tilt that the accelerometer's gravity shows.
 */
public class Accelerometer {
    private final InputAdapter sensors;

    public Accelerometer(InputAdapter sensors) {
        this.sensors = sensors;
    }

    /**
     * Writes the orientation as a quaternion (x, y, z, w) into rotation. Without any reading the
     * identity is written.
     */
    public void readRotation(float[] rotation) {
        float[] v = sensors.getLatest(1);
        // Three values are x, y and z of a unit quaternion, and a fourth value, when present, is
        // w.
        if (v != null && v.length >= 3) {
            rotation[0] = v[0];
            rotation[1] = v[1];
            rotation[2] = v[2];
            // w is rebuilt as sqrt(1 - x² - y² - z²), and set to 0 when rounding makes that
            // negative; for example (0.6, 0, 0) gives w = 0.8.
            float w2 = 1.0f - v[0] * v[0] - v[1] * v[1] - v[2] * v[2];
            rotation[3] = v.length >= 4 ? v[3] : (w2 > 0.0f ? (float) Math.sqrt(w2) : 0.0f);
            return;
        }
        float[] g = sensors.getLatest(0);
        // A missing reading and a zero vector both give length 0 and end in the identity.
        float length = g == null ? 0.0f : (float) Math.sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
        if (length == 0.0f) {
            rotation[0] = 0.0f;
            rotation[1] = 0.0f;
            rotation[2] = 0.0f;
            rotation[3] = 1.0f;
            return;
        }
        // The rotation that turns the device's z axis onto the measured gravity direction.
        float x = g[0] / length;
        float y = g[1] / length;
        float z = g[2] / length;
        // This is half the angle between the z axis and the gravity direction. z is clamped
        // because rounding can push it just past ±1, where Math.acos returns NaN.
        float half = (float) Math.acos(Math.max(-1.0f, Math.min(1.0f, z))) * 0.5f;
        float axisLength = (float) Math.sqrt(x * x + y * y);
        // The axis is (-y, x, 0) divided by its length. When gravity lies along z the axis has no
        // length, s is 0, and x and y of the result are 0. For example gravity (0, 1, 0) gives
        // half = π/4, s ≈ 0.707 and a result of about (-0.707, 0, 0, 0.707).
        float s = axisLength == 0.0f ? 0.0f : (float) Math.sin(half) / axisLength;
        rotation[0] = -y * s;
        rotation[1] = x * s;
        rotation[2] = 0.0f;
        rotation[3] = (float) Math.cos(half);
    }
}
