/*
 * connect must run first. It loads the saved map into the catalog, reads each product's state from
 * it, and writes app store prices onto native rules. It sets the readiness mode and then registers
 * this object as a catalog listener. Purchases, restores and codes all grant through the shared
 * Bank. Every grant posts a completed update, and onProductUpdate writes the map back to the same
 * files under the same key.
 */
package store;

import app.config.AppConfig;
import app.log.Diagnostics;
import app.prefs.PreferenceKeys;
import app.resource.PreferenceStore;
import app.resource.ResourceBank;
import stubs.AppStore;
import text.TextLiteral;

/**
 * Connects the game's product catalog to the app store: it loads the products' saved purchase
 * state, shows the app store's prices, buys, restores purchases and takes purchase codes
 * through the {@link Bank}, and hands product updates to the screens that listen. The catalog's
 * state map is kept in the files of the bank it connects with, and written after each grant.
 */
public class StoreManager implements StoreService, ProductUpdateListener {
    /**
     * The same key is used for load and save, so both touch one saved record.
     */
    private static final String STATE_KEY = PreferenceKeys.buildKey("dpsf", "store", null);

    private final StoreCatalog catalog;
    private final AppStore appStore;
    private final Bank bank;
    private final AppConfig featureFlags;
    /**
     * Set only by connect. Saving in onProductUpdate uses it, and the listener is registered only
     * after it is set.
     */
    private ResourceBank files;

    /** 0 before connecting, 1 when the app store lists none of the products, 2 when ready. */
    private int levelSetMode;

    public StoreManager(StoreCatalog catalog, AppStore appStore) {
        this.catalog = catalog;
        this.appStore = appStore;
        // The bank shares this catalog and app store, so its updates reach this object and every
        // other catalog listener.
        this.bank = new Bank(catalog, appStore);
        this.featureFlags = new AppConfig(2);
        featureFlags.putBoolean("RESTORE_PURCHASES_ENABLED", true);
        featureFlags.putBoolean("ENTER_PURCHASE_CODE_ENABLED", true);
    }

    /**
     * Builds the catalog, reads the products' saved state from files and gives their app store
     * rules the app store's prices.
     */
    public void connect(ResourceBank files) {
        this.files = files;
        // The catalog is built before its state map and products are read.
        catalog.ensureInitialized();
        final AppConfig state = catalog.getStateMap();
        // Fills the catalog's state map from files. The save in onProductUpdate passes the same
        // arguments.
        PreferenceStore.load(state, files, STATE_KEY, 11, 0, null);
        int listed = 0;
        for (int i = 0, count = catalog.getProductCount(); i < count; i++) {
            final Product product = catalog.getProductAt(i);
            product.loadState(state);
            // A null price means the app store does not list the product. Its rules are left as
            // they are and it is not counted.
            final String price = appStore.getPrice(product.getKey());
            if (price != null) {
                // Only native rules get the price as their logo text; rules paid with currency
                // keep their own.
                for (int r = 0; r < product.getRuleCount(); r++) {
                    if (product.getRule(r).isNative()) {
                        product.getRule(r).setLogo(new TextLiteral(price));
                    }
                }
                Diagnostics.emit("StoreManager", "connect", product.getKey() + " " + price
                        + (product.isPurchased() ? " purchased" : ""));
                listed++;
            }
        }
        // For example, three products with one priced give mode 2. No priced products give mode 1,
        // so purchase keeps returning false.
        levelSetMode = (listed > 0) ? 2 : 1;
        // Registered last, so no update is saved before files and the state are in place.
        catalog.addListener(this);
    }

    /** Writes the purchase state once a product is granted. */
    @Override
    public void onProductUpdate(ProductUpdate update) {
        // Only a completed update with unsaved changes writes. If the save fails the flag stays
        // set, so the next completed update tries again.
        if (update.isCompleted() && bank.isDirty()
                && PreferenceStore.save(catalog.getStateMap(), files, STATE_KEY, 11, 0, null)) {
            bank.setDirty(false);
        }
    }

    @Override
    public final StoreCatalog getCatalog() {
        return catalog;
    }

    public final Bank getBank() {
        return bank;
    }

    /** True when the game has an app store to sell through, whether or not it is ready. */
    public final boolean isEnabled() {
        // Independent of connect: it is true before connecting, while isReady is not.
        return appStore != null;
    }

    public final boolean isReady() {
        return levelSetMode == 2;
    }

    /** Returns the store features on offer (RESTORE_PURCHASES_ENABLED, ...). */
    public final AppConfig getFeatureFlags() {
        return featureFlags;
    }

    /** Returns 0 before connecting, 1 when the store offers nothing and 2 when it is ready. */
    public final int getLevelSetMode() {
        return levelSetMode;
    }

    /** Buys a product through its rule at ruleIndex; see {@link Bank#purchase}. */
    public boolean purchase(Product product, int ruleIndex) {
        Diagnostics.emit("StoreManager", "purchase", product.getKey());
        // Before connect, or with nothing listed, this returns false without reaching the bank.
        // The log line is emitted either way.
        return isReady() && bank.purchase(product, ruleIndex);
    }

    /** Grants every product the app store has on record as bought and not yet granted here. */
    public void restorePurchases() {
        Diagnostics.emit("StoreManager", "restorePurchases", null);
        // The app store's answer is a list of product keys.
        grantAll(appStore.restorePurchases());
    }

    /**
     * Redeems a purchase code with the app store: what it then has on record as bought is
     * granted.
     */
    public void enterPurchaseCode() {
        Diagnostics.emit("StoreManager", "enterPurchaseCode", null);
        // Makes the same app store call as restorePurchases and grants its keys the same way.
        grantAll(appStore.restorePurchases());
    }

    /** The app store the products are sold through. */
    public final AppStore getAppStore() {
        return appStore;
    }

    private void grantAll(String[] keys) {
        // Unknown keys and products already granted are skipped, so a repeated restore grants
        // nothing twice.
        for (int i = 0; i < keys.length; i++) {
            final Product product = catalog.findProduct(keys[i]);
            if ((product != null) && !bank.isGranted(product)) {
                // Rule 0 is recorded as the source. Each grant posts a completed update, which
                // makes onProductUpdate save the map.
                bank.completePurchase(product, 0, product.getRule(0), System.currentTimeMillis(),
                        null);
            }
        }
    }

    @Override
    public void addListener(ProductUpdateListener listener) {
        // Listeners are kept by the catalog, the same list the bank posts its updates to.
        catalog.addListener(listener);
    }

    @Override
    public void removeListener(ProductUpdateListener listener) {
        catalog.removeListener(listener);
    }
}
