/*
 * Connects Android sensors to the input adapter. The accelerometer is index 0 and the game
 * rotation vector index 1, both looked up once at construction. Enabling an index registers this
 * listener at the fastest rate, and disabling it unregisters. Incoming events are mapped back to
 * their index and dispatched with a timestamp from the handler, but only while that index's count
 * is above zero.
 */
package app.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import input.InputManager;

import input2.ArcInputHandler;

import app.util.ArrayUtil;

import adapter.InputAdapter;

public class SensorComponent extends InputAdapter implements SensorEventListener {
    private Sensor[] sensors = new Sensor[2];
    private SensorManager sensorManager;

    public SensorComponent(InputManager inputManager, Activity hostActivity) {
        super(inputManager);
        sensorManager = (SensorManager) hostActivity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks the sensor; hasSensor reports that,
        // and setSensorEnabled skips it.
        sensors[0] = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensors[1] = sensorManager
                .getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
    }

    @Override
    protected void setSensorEnabled(int index, boolean enabled) {
        // The base bookkeeping runs even when the sensor is missing.
        super.setSensorEnabled(index, enabled);
        Sensor sensor = sensors[index];
        if (sensor != null) {
            if (enabled) {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_FASTEST);
            } else {
                sensorManager.unregisterListener(this, sensor);
            }
        }
    }

    @Override
    public boolean hasSensor(int index) {
        return sensors[index] != null;
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // -1 means the event came from a sensor not in the table.
        int index = ArrayUtil.indexOf(sensors, event.sensor);
        if (index != -1) {
            // Events are dropped while no one has enabled this index.
            if (counts[index] > 0) {
                // The handler must be an ArcInputHandler, which converts the event time.
                dispatchSensor(index,
                        ((ArcInputHandler) handler)
                                .sensorTimestamp(event),
                        event.values);
            }
        }
    }
}
