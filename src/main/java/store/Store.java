/*
 * Reduces the store to a single purchase query by product key.
 */
package store;

/**
 * What the game asks of the store: whether a product has been bought.
 */
public interface Store {
    boolean isPurchased(String productKey);
}
