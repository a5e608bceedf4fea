/*
 * Limits the store to its catalog and the registration of update listeners.
 */
package store;

/**
 * The store as the level-set screens use it: the catalog and its product updates.
 */
public interface StoreService {
    StoreCatalog getCatalog();

    void addListener(ProductUpdateListener listener);

    void removeListener(ProductUpdateListener listener);
}
