/*
 * Static ownership check that asks the store's catalog whether a product was bought.
 */
package app.store;

import store.StoreManager;

/**
 * Ownership checks against the store.
 */
public abstract class Purchases {

    /**
     * True when the store's catalog has product sku bought. Without a store nothing is owned.
     */
    public static boolean isOwned(StoreManager store, String sku) {
        // The short-circuit means a null store never has its catalog read.
        return store != null && store.getCatalog().isPurchased(sku);
    }
}
