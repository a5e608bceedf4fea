/*
 * Checks that changes in the options persist. startAtOptions opens the options (551) from the main
 * menu through 508/28. The test taps the sound and vibration entries by their ids and leaves
 * through the back button, which writes the choices. It then finishes the activity and starts
 * again. Both the saved GameSettings values and the captions shown must reflect the changes.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.game.GameActivity;
import app.game.GameSettings;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ui.scene.CaptionNode;

/** The options (551): each value a player sets is saved and is back on the next run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OptionsTest {

    /** The options' ids: the sound effects volume and the vibration choice. */
    private static final int SOUND = 1987013729;
    private static final int VIBRATION = 1986617977;

    private Device device;
    private GameActivity activity;

    private void startAtOptions() throws Exception {
        device = Device.startAtMainMenu();
        activity = (GameActivity) device.getActivity();
        Screens.tap(device, activity, 508, 28);
        device.advance(1500);
        assertEquals(551, Screens.top(activity));
    }

    private GameSettings settings() {
        return activity.getGameContext().getApp().getPreferences().getSettings();
    }

    @Test
    public void theChangedValuesAreSavedAndBackOnTheNextRun() throws Exception {
        startAtOptions();
        // The sound volume starts at 7, and one tap raises it to 8, which is stored as
        // SOUND_VOLUME at once.
        assertEquals(7, ((CaptionNode) Screens.findByHash(activity, SOUND)).getValue());
        Screens.tapHash(device, activity, SOUND);
        device.advance(500);
        assertEquals(8, settings().getInt("SOUND_VOLUME"));
        // One tap turns vibration off; after the restart its caption shows 0.
        Screens.tapHash(device, activity, VIBRATION);
        device.advance(500);
        // The choices are written as the options are left by their back button.
        Screens.tap(device, activity, 508, 7);
        device.advance(1500);
        assertFalse(settings().getBoolean("VIBRATION_ENABLED"));
        // The next startAtOptions is a new run, which sees only the values that were saved.
        device.finish();

        startAtOptions();
        assertEquals(8, settings().getInt("SOUND_VOLUME"));
        assertFalse(settings().getBoolean("VIBRATION_ENABLED"));
        assertEquals(8, ((CaptionNode) Screens.findByHash(activity, SOUND)).getValue());
        assertEquals(0, ((CaptionNode) Screens.findByHash(activity, VIBRATION)).getValue());
    }
}
