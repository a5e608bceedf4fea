/*
 * Walks a purchase from the main menu through the store and back to the level picker. It first
 * confirms that level 2 has no play button (508/4). It then marks the product paid in the app
 * store, opens screen 544, taps an entry by its hash, confirms on 530 and returns to the main
 * menu. Afterwards the picker must show play on level 2 and on level 3 as well.
 */
package app.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.game.GameActivity;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Buying the unlock of the first 40 levels, which the store stand-in reports paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UnlockLevelsTest {

    /** The level picker from the main menu, on its first level, paged on to the second. */
    private static void pickLevelTwo(Device device, GameActivity activity) {
        // 508/1 opens the picker from the main menu, and 508/127 pages on, so the picker is left
        // showing level 2.
        Screens.tap(device, activity, 508, 1);
        device.advance(1500);
        assertEquals(543, Screens.top(activity));
        Screens.tap(device, activity, 508, 127);
        device.advance(500);
    }

    @Test
    public void theUnlockPaidThroughTheStoreOpensLevelTwoOnwardInThePicker() throws Exception {
        Device device = Device.startAtMainMenu();
        GameActivity activity = (GameActivity) device.getActivity();
        pickLevelTwo(device, activity);
        // No play button: level 2 is locked before the purchase.
        assertNull(Screens.find(activity, 508, 4));
        // Back returns from the picker to the main menu before the store is opened.
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1500);

        // The product is reported paid before the purchase runs, so confirming on 530 records it
        // in the catalog.
        activity.getGameContext().getStoreManager().getAppStore().markPaid("unlock_levels_first_40");
        Screens.open(activity, 544);
        device.advance(1500);
        // The entry is found by its text hash, used as it stands.
        Screens.tapHash(device, activity, 1650947120);
        device.advance(1500);
        assertEquals(530, Screens.top(activity));
        Screens.tap(device, activity, 508, 23);
        device.advance(1000);
        assertTrue(activity.getGameContext().getCatalog().isPurchased("unlock_levels_first_40"));
        // Two backs close the purchase screen and then the store, landing on the main menu (521).
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1500);
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1500);
        assertEquals(521, Screens.top(activity));

        pickLevelTwo(device, activity);
        assertNotNull(Screens.find(activity, 508, 4));
        // Paging on once more shows that the unlock covers later levels, not only level 2.
        Screens.tap(device, activity, 508, 127);
        device.advance(500);
        assertNotNull(Screens.find(activity, 508, 4));
    }
}
