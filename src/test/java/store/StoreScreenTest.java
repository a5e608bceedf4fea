/*
 * Opens the store from the main menu and drives it with real taps. The test taps the first
 * product, taps its buy button, checks the refusal in the log and the catalog, goes back with the
 * back key, and taps two items found by hash. These taps must produce the restorePurchases and
 * enterPurchaseCode log lines.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.game.GameActivity;
import launcher.Device;
import launcher.LogCapture;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store (544) and a product's screen (530), opened as the store's buttons do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoreScreenTest {

    @Test
    public void theStoreListsTheProductsAndBuyingOneIsRefused() throws Exception {
        LogCapture log = LogCapture.start();
        Device device = Device.startAtMainMenu();
        GameActivity activity = (GameActivity) device.getActivity();
        Screens.open(activity, 544);
        // Game time is advanced after each tap or open, so the new screen is on top before it is
        // asserted.
        device.advance(1500);
        assertEquals(544, Screens.top(activity));
        // The first product listed, remove_adverts, opens its own screen with its price to buy.
        Screens.tap(device, activity, 508, 1);
        device.advance(1500);
        assertEquals(530, Screens.top(activity));
        // The assertions that follow expect this tap to have attempted the purchase of
        // remove_adverts.
        Screens.tap(device, activity, 508, 23);
        device.advance(1000);
        assertTrue(log.has("Bank.purchase(): remove_adverts refused by the app store"));
        assertFalse(activity.getGameContext().getCatalog().isPurchased("remove_adverts"));
        // Back returns from the product screen to the store.
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1500);
        assertEquals(544, Screens.top(activity));
        Screens.tapHash(device, activity, 1919251314);
        device.advance(500);
        Screens.tapHash(device, activity, 1886741359);
        device.advance(500);
        // has searches every line kept since start, so these checks do not depend on which tap was
        // made first.
        assertTrue(log.has("StoreManager.restorePurchases()"));
        assertTrue(log.has("StoreManager.enterPurchaseCode()"));
        assertFalse(activity.getGameContext().getCatalog().isPurchased("unlock_levels_first_40"));
    }
}
