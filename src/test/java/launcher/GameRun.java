/*
 * Replays a scripted input file against the game under Robolectric and prints how long each top
 * screen stayed up. run reads the script first. With game.keep, it seeds the app's files folder
 * from target/run-files. It then starts the Device and feeds each line to play, which passes the
 * event to the Device. Waits and drags move the clock and call sample. sample notices each new GPU
 * frame, records the top screen and its draw calls, and calls report when the top screen changes.
 * At the end run reports the last screen and mirrors the app's files back into target/run-files.
 */
package launcher;

import android.os.SystemClock;
import android.view.KeyEvent;
import app.game.GameActivity;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.gpu.Gpu;

/**
 * Runs the game under Robolectric from the manifest's launcher activity on an 800x480 landscape
 * screen and plays the input listed in the file named by -Dgame.input, one event a line:
 * <pre>
 *   tap X Y
 *   drag X1 Y1 X2 Y2 [MS]
 *   key back|menu|up|down|left|right|center|volup|voldown|del|shift|a..z
 *   accel X Y Z         (the device held so: the reading repeats each frame of the waits after)
 *   rotation X Y Z [W]
 *   wait MS
 *   intent EXTRA...
 * </pre>
 * intent delivers an Intent to the running game with each EXTRA a boolean extra set on
 * (DEMO_WORLD_ENABLED: the demo world).
 * Blank lines and lines starting with '#' are skipped. The clock moves one frame at a time. Each
 * event is printed as it is played, the game prints its own log, and for each screen that was on
 * top, how long it was and the draw calls of its last frame (from the GPU stand-in) are printed
 * when another screen takes its place and at the end. A run starts with no saved files; with
 * -Dgame.keep=true it starts with the files the run before left in target/run-files. The device is
 * a phone with an accelerometer and a rotation vector sensor; with -Dgame.touchOnly=true it has
 * none. Not a test of its own (its name does not end in Test):
 * mvn -q test -Dtest=GameRun -Dgame.input=run/waits.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameRun {

    /**
     * Lives outside the Robolectric sandbox, so it carries files from one run to the next; run
     * empties it and refills it from the app's files folder.
     */
    private static final File SAVED = new File("target/run-files");
    /** How long a drag lasts when its line gives no time. */
    private static final int DRAG_MS = 300;

    private Device device;
    private GameActivity activity;
    /**
     * Stays -1 until a sampled frame finds a top screen; while it is -1, report prints nothing.
     */
    private int screen = -1;
    /**
     * SystemClock uptime at the sample that first saw this screen on top.
     */
    private long screenSince;
    /**
     * Overwritten on every new frame, so it holds the count of the latest frame of the current
     * screen.
     */
    private int screenDrawCalls;
    /**
     * GPU frame count as last seen; sample compares against it to skip steps that drew nothing.
     */
    private int frames;
    /** The accelerometer reading of the device as the last accel line holds it, or null. */
    private float[] held;

    @Test
    public void run() throws Exception {
        String input = System.getProperty("game.input");
        if (input == null) {
            throw new IllegalArgumentException("name the input file with -Dgame.input=FILE");
        }
        List<String> lines = Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8);
        // The saved files are copied in before Device.start so the game finds them when it
        // launches.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        if (Boolean.getBoolean("game.keep") && SAVED.isDirectory()) {
            copy(SAVED, files);
        }
        device = Device.start();
        activity = (GameActivity) device.getActivity();
        // Frames drawn while the game started count as already seen; only frames drawn after this
        // point are sampled.
        frames = Gpu.frames();
        sample();
        for (String line : lines) {
            // Lines are trimmed and split on any run of whitespace, so extra spaces between fields
            // are harmless.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            play(line.split("\\s+"));
        }
        // The last screen is still open, so it is reported here; report does nothing if no frame
        // was ever sampled.
        report();
        device.finish();
        // SAVED is emptied before the copy because copy only adds or overwrites files. Without
        // this, files the game deleted during the run would come back in the next kept run.
        deleteAll(SAVED);
        copy(files, SAVED);
    }

    /**
     * A line with too few fields throws ArrayIndexOutOfBoundsException, and a bad number throws
     * NumberFormatException, which stops the run. Only drag and wait sample; frames that other
     * events may draw are picked up at the next sample, since it compares frame counts.
     */
    private void play(String[] w) {
        switch (w[0]) {
            case "tap":
                device.tap(f(w[1]), f(w[2]));
                break;
            case "drag":
                // Without a sixth field the drag lasts DRAG_MS, 300 ms; the game's frame interval
                // is handed to the Device with it.
                device.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : DRAG_MS,
                        activity.getGameContext().getApp().getFrameInterval());
                sample();
                break;
            case "key":
                device.key(keyCode(w[1]));
                break;
            case "accel":
                // Kept so that waitFor can send the same reading again before every frame; a later
                // accel line replaces it.
                held = new float[] {f(w[1]), f(w[2]), f(w[3])};
                device.accelerometer(held[0], held[1], held[2]);
                break;
            case "rotation":
                // A fifth field makes the reading four values (with W); otherwise it is three.
                device.rotation(w.length > 4 ? new float[] {f(w[1]), f(w[2]), f(w[3]), f(w[4])}
                        : new float[] {f(w[1]), f(w[2]), f(w[3])});
                break;
            case "wait":
                waitFor(Integer.parseInt(w[1]));
                break;
            case "intent":
                // Everything after the word intent becomes the extras; the list may be empty.
                device.newIntent(java.util.Arrays.copyOfRange(w, 1, w.length));
                break;
            default:
                throw new IllegalArgumentException("unknown event: " + String.join(" ", w));
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }

    private static int keyCode(String name) {
        switch (name) {
            case "back": return KeyEvent.KEYCODE_BACK;
            case "menu": return KeyEvent.KEYCODE_MENU;
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "center": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "volup": return KeyEvent.KEYCODE_VOLUME_UP;
            case "voldown": return KeyEvent.KEYCODE_VOLUME_DOWN;
            case "del": return KeyEvent.KEYCODE_DEL;
            case "shift": return KeyEvent.KEYCODE_SHIFT_LEFT;
            default:
                // A letter key, unshifted.
                if (name.length() == 1 && name.charAt(0) >= 'a' && name.charAt(0) <= 'z') {
                    // Android's letter key codes run in order from A to Z, so "c" gives KEYCODE_A
                    // + 2, which is KEYCODE_C. Capital letters and longer names fall through to
                    // the throw.
                    return KeyEvent.KEYCODE_A + name.charAt(0) - 'a';
                }
                throw new IllegalArgumentException("unknown key: " + name);
        }
    }

    /**
     * Moves the clock ms of game time, a frame at a time; the accelerometer reports the held
     * reading each frame, as the device's sensor keeps reporting while it is held so.
     */
    private void waitFor(int ms) {
        // Example: with a 16 ms interval, wait 50 advances 16, 16, 16 and then 2, sampling after
        // each step. A zero or negative wait advances nothing.
        int step = activity.getGameContext().getApp().getFrameInterval();
        for (int done = 0; done < ms; done += step) {
            if (held != null) {
                // Sent before each advance, so every frame of the wait gets a fresh reading.
                device.accelerometer(held[0], held[1], held[2]);
            }
            device.advance(Math.min(step, ms - done));
            sample();
        }
    }

    /** After a frame: the screen on top and the draw calls of the frame. */
    private void sample() {
        // If no frame was drawn since the last sample, the previous screen and draw count stand.
        if (Gpu.frames() == frames) {
            return;
        }
        frames = Gpu.frames();
        int top = Screens.top(activity);
        if (top != screen) {
            // The outgoing screen is reported before screen and screenSince change. Its time on
            // top runs from the sample that first saw it to the sample that saw its successor.
            report();
            screen = top;
            screenSince = SystemClock.uptimeMillis();
        }
        screenDrawCalls = Gpu.lastFrameDrawCalls();
    }

    private void report() {
        if (screen != -1) {
            System.out.println("[screen " + screen + "] on top for " + (SystemClock.uptimeMillis() - screenSince)
                    + " ms; draw calls of its last frame: " + screenDrawCalls);
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] list = from.listFiles();
        // listFiles gives null for a missing folder or a plain file; the copy then does nothing
        // and creates no target folder.
        if (list == null) {
            return;
        }
        to.mkdirs();
        for (File file : list) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, target);
            } else {
                // Existing files are overwritten; files that only the target has are left in
                // place.
                Files.copy(file.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteAll(File file) {
        File[] list = file.listFiles();
        if (list != null) {
            for (File child : list) {
                // Children go first because File.delete does not remove a folder that still has
                // entries. On a missing path, delete fails and its false result is ignored.
                deleteAll(child);
            }
        }
        file.delete();
    }
}
