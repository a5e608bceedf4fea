/*
 * Tests the settings screen's GOOGLE sign-in button. The test opens screen 526 on a game that has
 * reached the main menu and waits until that screen is on top. It then taps the same button twice
 * and checks the outcome after each tap in two places: the captured log lines and the cloud
 * service's own connection state. The log capture starts before the device, so the log holds
 * everything written from the game's launch onward.
 */
package app.scene5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.GameActivity;
import launcher.Device;
import launcher.LogCapture;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings screen (526, opened as a settings button does) and its sign-in buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SignInTest {

    @Test
    public void theSignInButtonSignsTheLocalPlayerInWithTheirPictureAndOut() throws Exception {
        LogCapture log = LogCapture.start();
        Device device = Device.startAtMainMenu();
        GameActivity activity = (GameActivity) device.getActivity();
        Screens.open(activity, 526);
        // The wait lets the opening run its course; only after it does the top screen read 526.
        device.advance(1500);
        assertEquals(526, Screens.top(activity));
        // The service is found by its child name in the game's cloud tree, so the test can read
        // its connection state directly.
        CloudServiceBase google = activity.getGameContext().getCloud().findChild("GOOGLE");

        // The first sign-in button is GOOGLE's.
        Screens.tap(device, activity, 508, 69);
        device.advance(500);
        assertTrue(log.has("GOOGLE.signIn(): local player You"));
        assertTrue(google.isConnected());
        // A picture on the active item shows that the sign-in also loaded the player's image.
        assertNotNull(google.getActiveItem().getPicture());

        // With the player connected, the same button signs out instead of in.
        Screens.tap(device, activity, 508, 69);
        device.advance(500);
        assertTrue(log.has("GOOGLE.signOut(): local player"));
        assertFalse(google.isConnected());
    }
}
