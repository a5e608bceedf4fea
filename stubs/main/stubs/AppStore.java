/*
 * Prices are fixed in the constructor, and any SKU starting with levelset_key_open_ is listed at
 * 0.99. A purchase succeeds only for a listed SKU that a test marked paid. Nothing is charged.
 */
package stubs;

import java.util.Hashtable;

/**
 * Stands in for the app store's billing service, which cannot be reached here. It lists the
 * game's products with prices and answers "unpaid": a purchase is refused unless a test's own
 * call to {@link #markPaid} has marked that product paid, and restoring finds only such products
 * (none in a normal run).
 */
public class AppStore {
    private static final String LEVELSET_KEY = "levelset_key_open_";

    private final Hashtable<String, String> prices = new Hashtable<String, String>();
    private final Hashtable<String, Boolean> paid = new Hashtable<String, Boolean>();

    public AppStore() {
        prices.put("app_basic", "2.99");
        prices.put("remove_adverts", "1.99");
        prices.put("stereoscopic_3d", "0.99");
        prices.put("skeleton_key_master", "4.99");
        prices.put("skeleton_key_levelset", "2.99");
        prices.put("unlock_levels_first_40", "2.99");
        prices.put("lives_add", "0.99");
        prices.put("lives_refill", "0.99");
        prices.put("level_skip", "0.99");
    }

    /** Returns the listed price of a product, or null when the store does not list it. */
    public String getPrice(String sku) {
        if (sku.startsWith(LEVELSET_KEY)) {
            return "0.99";
        }
        return prices.get(sku);
    }

    /** Tries to buy a product; true only when a test has marked it paid. */
    public boolean purchase(String sku) {
        return getPrice(sku) != null && paid.containsKey(sku);
    }

    /** Returns the products on record as bought: those a test marked paid. */
    public String[] restorePurchases() {
        return paid.keySet().toArray(new String[0]);
    }

    /** For tests only: marks a product paid, so that buying it succeeds. */
    public void markPaid(String sku) {
        paid.put(sku, Boolean.TRUE);
    }
}
