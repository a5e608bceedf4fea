/*
 * Opens screen 555 over the main menu with no ad to show and checks that it closes on its own
 * within about two seconds.
 */
package app.consent;

import static org.junit.Assert.assertEquals;

import app.game.GameActivity;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdvertSlotTest {

    @Test
    public void theAdvertSlotClosesByItselfWhenNoAdIsShown() throws Exception {
        Device device = Device.startAtMainMenu();
        GameActivity activity = (GameActivity) device.getActivity();
        Screens.open(activity, 555);
        device.advance(100);
        assertEquals(555, Screens.top(activity));
        // After 2100 ms in all, the slot is gone and screen 521 is on top.
        device.advance(2000);
        assertEquals(521, Screens.top(activity));
    }
}
