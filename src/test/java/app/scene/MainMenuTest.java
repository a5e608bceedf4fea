/*
 * Each test starts a fresh game and waits out the splash until the advert consent (561) is on top
 * of the main menu. Tests then answer the consent and read the stored answer back from the
 * settings. Others move between the menu, the picker and the exit confirmation by taps and back
 * keys, or check the sound log and that a drag is not taken as a tap. Time passes only through
 * device.advance, so each wait must let the screen change finish before the next check.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.GameActivity;
import launcher.Device;
import launcher.LogCapture;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu (521) as a new player meets it: the advert consent over it, its buttons, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {

    private Device device;
    private GameActivity activity;

    /** Starts the game and waits out the splash; the consent (561) is then over the main menu. */
    private void startAtMainMenu() throws Exception {
        device = Device.start();
        activity = (GameActivity) device.getActivity();
        // 5500 ms covers the 4 s splash plus the time for the menu and the consent to appear.
        device.advance(5500);
        assertEquals(561, Screens.top(activity));
    }

    private String privacyStatus() {
        return activity.getGameContext().getApp().getPreferences().getSettings().getString("AdvertPrivacyStatus");
    }

    @Test
    public void theConsentStoresThePersonalizedAnswer() throws Exception {
        startAtMainMenu();
        // 508/80 is the personalized answer and 508/81 the general one. Either one closes the
        // consent and leaves 521 on top.
        Screens.tap(device, activity, 508, 80);
        device.advance(1000);
        assertEquals("PrivacyStatusPersonalized", privacyStatus());
        assertEquals(521, Screens.top(activity));
    }

    @Test
    public void theConsentStoresTheGeneralAnswer() throws Exception {
        startAtMainMenu();
        Screens.tap(device, activity, 508, 81);
        device.advance(1000);
        assertEquals("PrivacyStatusNonPersonalized", privacyStatus());
    }

    @Test
    public void playOpensTheLevelPickerWhoseBackReturnsToTheMenu() throws Exception {
        startAtMainMenu();
        // Back closes the consent first, so the menu's buttons can then be tapped.
        device.key(android.view.KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        Screens.tap(device, activity, 508, 1);
        device.advance(1500);
        assertEquals(543, Screens.top(activity));
        Screens.tap(device, activity, 508, 7);
        device.advance(1500);
        assertEquals(521, Screens.top(activity));
    }

    @Test
    public void theExitConfirmsYesLeavesTheGameAndItsBackStays() throws Exception {
        startAtMainMenu();
        device.key(android.view.KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        // The second back, now on the main menu, opens the exit confirmation (552).
        device.key(android.view.KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        assertEquals(552, Screens.top(activity));
        // 508/5 declines, returning to 521 with the activity still running. Later 508/3 accepts
        // and finishes the activity.
        Screens.tap(device, activity, 508, 5);
        device.advance(1000);
        assertEquals(521, Screens.top(activity));
        assertFalse(activity.isFinishing());
        device.key(android.view.KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        Screens.tap(device, activity, 508, 3);
        device.advance(500);
        assertTrue(activity.isFinishing());
    }

    /** The menu's tune loops; a button's press sound plays once for its tap, not on later frames. */
    @Test
    public void theTuneLoopsAndATapPlaysThePressSoundOnce() throws Exception {
        // Logging starts before the game does, so the tune started at launch is captured.
        LogCapture log = LogCapture.start();
        startAtMainMenu();
        assertTrue(log.has("SoundChannel.play(): assets://Tune_Title.mp3 (loop)"));
        // The count is taken just before the tap, so earlier presses do not matter. Exactly one
        // more entry after a second of frames shows the sound was not repeated.
        int before = log.count("SoundChannel.play(): assets:///Audio/UIButton_Press.ogg");
        Screens.tap(device, activity, 508, 81);
        device.advance(1000);
        assertEquals(before + 1, log.count("SoundChannel.play(): assets:///Audio/UIButton_Press.ogg"));
    }

    /** A press that moves off before it is lifted is no tap: the button under it does nothing. */
    @Test
    public void aDragIsNoTap() throws Exception {
        startAtMainMenu();
        device.key(android.view.KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        // The press starts at y 213 and moves to y 60 before it lifts. Had it been taken as a tap,
        // the menu would no longer be on top.
        device.drag(400, 213, 400, 60, 300, 16);
        device.advance(1000);
        assertEquals(521, Screens.top(activity));
    }
}
