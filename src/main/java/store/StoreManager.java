package store;

import app.config.AppConfig;
import stubs.AppStore;
import text.TextLiteral;

/**
 * Connects the game's product catalog to the app store: it loads the products' saved purchase
 * state, shows the app store's prices, buys, restores purchases and takes purchase codes
 * through the {@link Bank}, and hands product updates to the screens that listen.
 */
public class StoreManager implements StoreService {
    private final StoreCatalog catalog;
    private final AppStore appStore;
    private final Bank bank;
    private final AppConfig featureFlags;

    /** 0 before connecting, 1 when the app store lists none of the products, 2 when ready. */
    private int levelSetMode;

    public StoreManager(StoreCatalog catalog, AppStore appStore) {
        this.catalog = catalog;
        this.appStore = appStore;
        this.bank = new Bank(catalog, appStore);
        this.featureFlags = new AppConfig(2);
        featureFlags.putBoolean("RESTORE_PURCHASES_ENABLED", true);
        featureFlags.putBoolean("ENTER_PURCHASE_CODE_ENABLED", true);
    }

    /**
     * Builds the catalog, reads the products' saved state and takes their prices from the app
     * store.
     */
    public void connect() {
        catalog.ensureInitialized();
        final AppConfig state = catalog.getStateMap();
        int listed = 0;
        for (int i = 0, count = catalog.getProductCount(); i < count; i++) {
            final Product product = catalog.getProductAt(i);
            product.loadState(state);
            final String price = appStore.getPrice(product.getKey());
            if (price != null) {
                product.setListPrice(new TextLiteral(price));
                listed++;
            }
        }
        levelSetMode = (listed > 0) ? 2 : 1;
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
        return isReady() && bank.purchase(product, ruleIndex);
    }

    /** Grants every product the app store has on record as bought and not yet granted here. */
    public void restorePurchases() {
        grantAll(appStore.restorePurchases());
    }

    /**
     * Redeems a purchase code with the app store: what it then has on record as bought is
     * granted.
     */
    public void enterPurchaseCode() {
        grantAll(appStore.restorePurchases());
    }

    private void grantAll(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            final Product product = catalog.findProduct(keys[i]);
            if ((product != null) && !bank.isGranted(product)) {
                bank.completePurchase(product, 0, product.getRule(0), System.currentTimeMillis(),
                        null);
            }
        }
    }

    @Override
    public void addListener(ProductUpdateListener listener) {
        catalog.addListener(listener);
    }

    @Override
    public void removeListener(ProductUpdateListener listener) {
        catalog.removeListener(listener);
    }
}
