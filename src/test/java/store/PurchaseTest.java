package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.GameActivity;
import app.game.GameContext;
import launcher.Device;
import launcher.LogCapture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PurchaseTest {

    private static GameContext start() throws Exception {
        // Each call launches the game again; a second call in one test relies on what the first
        // run saved.
        return ((GameActivity) Device.start().getActivity()).getGameContext();
    }

    private static String price(Product product) {
        // The price shown is the text of the first rule's logo.
        return product.getRule(0).getLogo().getText(0);
    }

    @Test
    public void aNewUserSeesTheStorePricesAndEveryPurchaseIsRefused() throws Exception {
        LogCapture log = LogCapture.start();
        GameContext context = start();
        StoreManager store = context.getStoreManager();
        StoreCatalog catalog = store.getCatalog();
        assertTrue(store.isReady());
        assertEquals("2.99", price(catalog.findProduct("unlock_levels_first_40")));
        assertEquals("1.99", price(catalog.findProduct("remove_adverts")));
        for (int i = 0; i < catalog.getProductCount(); i++) {
            Product product = catalog.getProductAt(i);
            store.purchase(product, 0);
            assertFalse(product.getKey(), product.isPurchased());
        }
        // Only one product's refusal line is checked; the loop above checks every product's state.
        assertTrue(log.has("Bank.purchase(): unlock_levels_first_40 refused by the app store"));
        assertFalse(context.getApp().isFullVersion());
        assertTrue(context.getAdvertManager().isEnabled());
    }

    @Test
    public void aPurchaseTheStoreReportsPaidIsGrantedAndKeptAfterARestart() throws Exception {
        StoreManager store = start().getStoreManager();
        store.getAppStore().markPaid("remove_adverts");
        assertTrue(store.purchase(store.getCatalog().findProduct("remove_adverts"), 0));
        assertTrue(store.getCatalog().isPurchased("remove_adverts"));

        GameContext again = start();
        // Checked through the restarted game's catalog, so the grant must have been saved and
        // loaded again.
        assertTrue(again.getCatalog().isPurchased("remove_adverts"));
        assertFalse(again.getAdvertManager().isEnabled());
    }

    @Test
    public void restoreAndPurchaseCodesGrantOnlyWhatTheStoreHasOnRecord() throws Exception {
        StoreManager store = start().getStoreManager();
        // With nothing marked paid, neither restoring nor entering a code may grant any product.
        store.restorePurchases();
        store.enterPurchaseCode();
        for (int i = 0; i < store.getCatalog().getProductCount(); i++) {
            assertFalse(store.getCatalog().getProductAt(i).isPurchased());
        }
        store.getAppStore().markPaid("app_basic");
        store.restorePurchases();
        // Restore grants app_basic because it is on record, and nothing else.
        assertTrue(store.getCatalog().isPurchased("app_basic"));
        assertFalse(store.getCatalog().isPurchased("unlock_levels_first_40"));
    }
}
