/*
 * Checks the navigation among the help hub, the settings and the about page, and that help page 1
 * follows the control scheme. open starts at the main menu and reaches a screen either through the
 * hub's button or by sending the screen id directly. helpPageOne starts a new device with or
 * without sensors and walks from the hub to the help entry and its next page. It keeps that page's
 * TextElement in text so the tests can inspect its row. Both helpers assign device and activity,
 * so each test calls one of them first.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import app.game.GameActivity;
import gui.element.TextElement;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The help hub (549) and the settings (526) lead to the about page (545), whose back returns; the
 * hub's help pages (550) follow the device's control scheme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HelpHubTest {

    /** The hub's and the settings' about entry: its text id. */
    private static final int ABOUT = 1633841013;
    /** The hub's entry to the help pages: its text id. */
    private static final int HOW_TO_PLAY = 1751476335;

    private Device device;
    private GameActivity activity;
    /** The text of the help's page 1, in the row that also shows the page's picture. */
    private TextElement text;

    /** Opens the screen from the main menu: by its button (the hub's 508/29), else by its message. */
    private void open(int screen) throws Exception {
        device = Device.startAtMainMenu();
        activity = (GameActivity) device.getActivity();
        // Only the hub is opened by a menu button. Every other screen is opened by id, and the
        // check that follows covers both ways.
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
        // Back from the about page must return to the hub, not to the main menu.
        assertEquals(549, Screens.top(activity));
    }

    @Test
    public void theSettingsAboutButtonOpensTheAboutPage() throws Exception {
        open(526);
        // 508/32 is the settings' about button. The test only checks that it opens 545.
        Screens.tap(device, activity, 508, 32);
        device.advance(1500);
        assertEquals(545, Screens.top(activity));
    }

    /** Opens the help pages from the hub on the device and turns to page 1; returns its text. */
    private String helpPageOne(boolean sensors) throws Exception {
        // Each call starts a fresh device, so the sensor choice holds from launch.
        device = Device.startAtMainMenu(sensors);
        activity = (GameActivity) device.getActivity();
        Screens.tap(device, activity, 508, 29);
        device.advance(1500);
        Screens.tapHash(device, activity, HOW_TO_PLAY);
        device.advance(1500);
        Screens.tap(device, activity, 508, 127);
        device.advance(300);
        assertEquals(550, Screens.top(activity));
        // Node type 112 is the page text. It is kept in the field so the tests can count its row's
        // children afterwards.
        text = (TextElement) Screens.find(activity, 112, 0);
        StringBuffer page = new StringBuffer();
        // The page's string is built by the element's format into the buffer at the element's wrap
        // width.
        text.getFormat().formatValue(page, text.getWrapWidth());
        return page.toString();
    }

    @Test
    public void onAPhoneTheHelpShowsTheTiltPagesWithThePhone() throws Exception {
        assertEquals("Tilt the device to steer.", helpPageOne(true));
        // The row holds the phone picture after the text.
        assertEquals(2, text.getParent3().getChildCount());
    }

    @Test
    public void onATouchOnlyDeviceTheHelpTellsToDragAndShowsNoPhone() throws Exception {
        assertEquals("Drag across the screen to steer: left of the middle turns left, right of it turns right.",
                helpPageOne(false));
        // On a touch-only device the row holds only the text, with no phone picture.
        assertEquals(1, text.getParent3().getChildCount());
    }
}
