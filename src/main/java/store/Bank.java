/*
 * Moves a product between state 0 (none), 1 (pending) and 2 (granted), using the store item that
 * the rule's provider name selects. The item checks and applies the purchase. Money products are
 * then settled synchronously by the app store. Grants raise the unit counts, write the product
 * into the catalog's state map and set the dirty flag, which the listener that saves the map
 * clears. The source and timestamp fields always describe the last purchase started or granted.
 */
package store;

import app.log.Diagnostics;
import stubs.AppStore;

/**
 * Carries out purchases of catalog products: it starts them through a product's provider rule,
 * grants or cancels them, keeps the products' purchase state in the catalog's state map and
 * reports every change to the catalog's listeners as a {@link ProductUpdate} (type 1 started,
 * 2 cancelled, 3 completed). Products paid with money go through the app store; a purchase is
 * granted only when the app store reports it paid.
 */
public class Bank {
    private final StoreCatalog catalog;
    private final AppStore appStore;

    /** The rule of the purchase in progress and when it started. */
    private ProductSource source;
    /**
     * Set when a purchase starts, and replaced by the timestamp given to each completePurchase.
     */
    private long timestamp;
    /**
     * Set by every grant and cleared from outside once the state map has been written.
     */
    private boolean dirty;

    public Bank(StoreCatalog catalog, AppStore appStore) {
        this.catalog = catalog;
        this.appStore = appStore;
    }

    /**
     * Starts buying a product through its rule at ruleIndex. Returns false when the rule's item
     * refuses the purchase; otherwise the outcome is reported as a product update.
     */
    public boolean purchase(Product product, int ruleIndex) {
        final ProductSource rule = product.getRule(ruleIndex);
        final StoreItem item = catalog.findItem(rule.getProviderName());
        // A product already in state 1 cannot start a second purchase. The item's sell check runs
        // before its purchase check, and either one can refuse.
        if ((item == null) || isPending(product) || !item.canSell(rule, this)
                || !item.canPurchase(rule, this)) {
            return false;
        }

        // Pending state and the started update come before the item applies the purchase.
        // Listeners therefore always see type 1 before the completed or cancelled update for the
        // same purchase.
        source = rule;
        timestamp = System.currentTimeMillis();
        product.setState(1);
        post(1, product, 0, null);

        /* The item applies the purchase: currency is spent, or a prompt is shown. */
        if (!item.canApply(product, rule, this)) {
            // A refused apply resets the product to state 0 and posts a cancelled update with
            // reason 1.
            cancelPurchase(product, 1);
            return false;
        }

        /* Native products are paid through the app store. */
        if (rule.isNative() && isPending(product)) {
            if (appStore.purchase(product.getKey())) {
                // Passes the rule and the start time, so getSource and getTimestamp keep the
                // values set at the start.
                completePurchase(product, 0, rule, timestamp, null);
            } else {
                Diagnostics.emit("Bank", "purchase", product.getKey() + " refused by the app store");
                cancelPurchase(product, 1);
            }
        }
        // Returns true even when the app store refused, because that outcome is reported as the
        // cancelled update.
        return true;
    }

    /**
     * Grants a product: it becomes purchased, its units grow by its minimum and its state is
     * written to the catalog's state map.
     */
    public void completePurchase(Product product, int units, ProductSource source, long timestamp,
                                 Object payload) {
        // The units argument does not change the counts; it is only carried in the update. With a
        // minimum of 3, purchased 2 and held 5, the counts become 5 and 8.
        product.setState(2);
        product.setUnitsPurchased(product.getUnitsPurchased() + product.getMinUnits());
        product.setUnitsHeld(product.getUnitsHeld() + product.getMinUnits());
        // The map is updated before the completed update is posted, so a listener saving on that
        // update writes the new state.
        product.saveState(catalog.getStateMap());
        setDirty(true);
        Diagnostics.emit("Bank", "completePurchase", product.getKey() + " granted");
        this.source = source;
        this.timestamp = timestamp;
        post(3, product, units, payload);
    }

    /**
     * Ends a pending purchase without granting it; reason is carried as the update's units.
     */
    public void cancelPurchase(Product product, int reason) {
        // A product that is not pending keeps its state, but the cancelled update is posted in
        // every case.
        if (isPending(product)) {
            product.setState(0);
        }
        post(2, product, reason, null);
    }

    /**
     * Pays for a product with the counted item named by the rule, the rule's priority being the
     * price in units, and grants it when there are enough units.
     */
    public boolean applyRule(Product product, ProductSource rule) {
        final StoreItem item = catalog.findItem(rule.getProviderName());
        // Only a CountedItem can pay. A missing item, another kind of item, or too few units
        // returns false, and the product state is left unchanged.
        if (!(item instanceof CountedItem) || !((CountedItem)item).tryConsume(this, rule.getPriority())) {
            return false;
        }
        completePurchase(product, 0, rule, System.currentTimeMillis(), null);
        return true;
    }

    public boolean isGranted(Product product) {
        return product.isPurchased();
    }

    public boolean isPending(Product product) {
        return product.getState() == 1;
    }

    /** Returns the rule of the purchase in progress, or of the last one. */
    public final ProductSource getSource() {
        return source;
    }

    /** Returns when the purchase in progress started. */
    public final long getTimestamp() {
        return timestamp;
    }

    /** Marks the purchase state as changed since it was last saved. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final boolean isDirty() {
        return dirty;
    }

    private void post(int type, Product product, int units, Object payload) {
        final ProductUpdate update = new ProductUpdate();
        // Each update carries the time it is posted, not the purchase's timestamp field.
        update.init(type, product, units, System.currentTimeMillis());
        update.payload = payload;
        catalog.notifyListeners(update);
    }
}
