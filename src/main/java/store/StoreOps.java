/*
 * Wraps the purchase query with a null check on the store.
 */
package store;

/**
 * Checks made against a store that may be absent.
 */
public class StoreOps {

    /**
     * Returns true when the store exists and the product with the given key has been bought.
     */
    public static boolean contains(Store store, String productKey) {
        // A null store answers false and the key is never looked at.
        return (store != null) && store.isPurchased(productKey);
    }
}
