/*
 * Lets tests drive the game under Robolectric as if on a device. It finds and starts the launcher
 * activity, registers optional motion sensors, supplies the game view's surface, and gives the
 * window focus. Afterwards, advance moves the main looper's clock, while the touch, key, sensor
 * and Intent methods deliver input. Every method runs on the test thread and uses the looper of
 * the one activity that start created; input is handled only when time is advanced.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The device under Robolectric: it starts the manifest's launcher activity with an accelerometer
 * and a rotation vector sensor (or none, as a touch-only device), gives the game view its surface
 * once the view is shown (as the window system would), moves the clock, and delivers touches, keys
 * and sensor readings.
 */
public final class Device {

    private final ActivityController<? extends Activity> controller;
    private final Activity activity;
    /**
     * Null on a touch-only device; sensor readings are then ignored.
     */
    private final Sensor accelerometer;
    private final Sensor rotation;
    /**
     * Null when the window has no SurfaceView.
     */
    private SurfaceView surfaceView;

    private Device(ActivityController<? extends Activity> controller, Sensor accelerometer, Sensor rotation) {
        this.controller = controller;
        this.activity = controller.get();
        this.accelerometer = accelerometer;
        this.rotation = rotation;
    }

    /**
     * Starts the activity the manifest names as the launcher, up to resumed, on a phone with motion
     * sensors, or with -Dgame.touchOnly=true on a touch-only device.
     */
    public static Device start() throws ClassNotFoundException {
        // Boolean.getBoolean reads a system property, so without -Dgame.touchOnly the sensors are
        // added.
        return start(!Boolean.getBoolean("game.touchOnly"));
    }

    /** As start(), with the accelerometer and rotation vector sensor only when sensors is true. */
    public static Device start(boolean sensors) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Sensor accelerometer = null;
        Sensor rotation = null;
        if (sensors) {
            // The sensors are registered before the activity starts, so it finds them when it asks
            // the sensor manager.
            ShadowSensorManager shadowSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
            shadowSensors.addSensor(accelerometer);
            shadowSensors.addSensor(rotation);
        }
        // The host's media player plays any clip (music) for a minute.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The launcher activity is resolved from the manifest, so no class name is fixed here.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        launch.setClassName(app, info.activityInfo.name);
        // setup() brings the activity through create, start and resume, so its views exist before
        // the surface is looked for.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        Device device = new Device(controller, accelerometer, rotation);
        device.showSurface();
        // The window system gives the shown window the focus.
        controller.windowFocusChanged(true);
        return device;
    }

    /**
     * Starts the game and waits out the splash; the advert consent over the main menu is closed
     * by the back key, leaving the main menu (521) on top.
     */
    public static Device startAtMainMenu() throws ClassNotFoundException {
        return startAtMainMenu(true);
    }

    /** As startAtMainMenu(), with motion sensors only when sensors is true. */
    public static Device startAtMainMenu(boolean sensors) throws ClassNotFoundException {
        Device device = start(sensors);
        // 5500 ms covers the splash; the back key then closes the consent screen, and one more
        // second lets the menu settle.
        device.advance(5500);
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        return device;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Creates the surface of the first surface view in the window and sizes it to the view. */
    private void showSurface() {
        // Idling first runs the layout and the posted work, so the view tree and its sizes are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        surfaceView = findSurfaceView(activity.getWindow().getDecorView());
        if (surfaceView == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has width 0, so the decor view's size is used instead.
        int width = surfaceView.getWidth() > 0 ? surfaceView.getWidth() : root.getWidth();
        int height = surfaceView.getHeight() > 0 ? surfaceView.getHeight() : root.getHeight();
        SurfaceHolder holder = surfaceView.getHolder();
        // Every registered callback gets surfaceCreated and then surfaceChanged with the size, in
        // the order the window system uses.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
        // Focus on the game view lets the key events dispatched later reach it.
        surfaceView.requestFocus();
    }

    /**
     * A depth-first search that returns the first SurfaceView found, the view itself before its
     * children.
     */
    private static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurfaceView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Moves the clock by ms, running what falls due on the main thread. */
    public void advance(long ms) {
        // Timers, posted messages and frame callbacks that fall within ms run in order of their
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same time, so the game sees a press of zero length.
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Presses at (x1, y1), moves to (x2, y2) over ms (one move per step), and lifts. */
    public void drag(float x1, float y1, float x2, float y2, long ms, long step) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // steps is ms over step, at least 1, and step 0 counts as 1. For example, ms 500 with step
        // 100 gives 5 moves of 100 ms each, at 20%, 40% and so on up to 100% of the way.
        int steps = (int) Math.max(1, ms / Math.max(1, step));
        for (int i = 1; i <= steps; i++) {
            // Integer division drops any remainder: 500 ms in 3 steps moves the clock 166 ms each.
            advance(ms / steps);
            float f = i / (float) steps;
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private void touch(MotionEvent event) {
        activity.dispatchTouchEvent(event);
        // Events are recycled once they have been dispatched, so handlers must not keep them.
        event.recycle();
    }

    /** Presses and releases a key. */
    /** A press and release of the key; the shift key carries its meta state, as a keyboard's does. */
    public void key(int keyCode) {
        long t = SystemClock.uptimeMillis();
        // Only the shift press carries the shift meta state. The release carries none, like every
        // other key.
        int meta = keyCode == KeyEvent.KEYCODE_SHIFT_LEFT ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
    }

    public void accelerometer(float x, float y, float z) {
        sensor(accelerometer, new float[] {x, y, z});
    }

    public void rotation(float[] values) {
        sensor(rotation, values);
    }

    /** A reading of the sensor; a device without it gives none. */
    private void sensor(Sensor sensor, float[] values) {
        // A device started without sensors quietly ignores readings instead of failing.
        if (sensor == null) {
            return;
        }
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(values).build();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    /** Delivers an Intent to the running activity with each of extras as a boolean extra set on. */
    public void newIntent(String... extras) {
        // The current Intent is copied, so its action and component stay the same and only the
        // extras are added.
        Intent intent = new Intent(activity.getIntent());
        for (String extra : extras) {
            intent.putExtra(extra, true);
        }
        controller.newIntent(intent);
    }

    /** Ends the activity: paused, stopped, destroyed. */
    public void finish() {
        controller.pause().stop().destroy();
    }
}
