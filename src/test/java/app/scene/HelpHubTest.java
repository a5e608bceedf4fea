package app.scene;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import app.game.GameActivity;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The help hub (549) and the settings (526) lead to the about page (545), whose back returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HelpHubTest {

    /** The hub's and the settings' about entry: its text id. */
    private static final int ABOUT = 1633841013;

    private Device device;
    private GameActivity activity;

    /** Opens the screen from the main menu: by its button (the hub's 508/29), else by its message. */
    private void open(int screen) throws Exception {
        device = Device.startAtMainMenu();
        activity = (GameActivity) device.getActivity();
        if (screen == 549) {
            Screens.tap(device, activity, 508, 29);
        } else {
            Screens.open(activity, screen);
        }
        device.advance(1500);
        assertEquals(screen, Screens.top(activity));
    }

    @Test
    public void theHubsAboutEntryOpensTheAboutPage() throws Exception {
        open(549);
        Screens.tapHash(device, activity, ABOUT);
        device.advance(1500);
        assertEquals(545, Screens.top(activity));
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1500);
        assertEquals(549, Screens.top(activity));
    }

    @Test
    public void theSettingsAboutButtonOpensTheAboutPage() throws Exception {
        open(526);
        Screens.tap(device, activity, 508, 32);
        device.advance(1500);
        assertEquals(545, Screens.top(activity));
    }
}
