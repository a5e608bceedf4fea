/*
 * Builds a key-to-item table from the catalog's indexed items on every call. It also owns a
 * separate settings object for how the inventory is displayed.
 */
package store;

import app.config.AppConfig;
import java.util.Hashtable;

/**
 * The store items of a catalog (the native store, currencies, ...) found by key, with the
 * definitions that say how the inventory is shown (VISIBLE, ...).
 */
public class Inventory {
    private final StoreCatalog catalog;
    private final AppConfig definitions;

    public Inventory(StoreCatalog catalog) {
        this.catalog = catalog;
        this.definitions = new AppConfig(4);
    }

    public int count() {
        return catalog.getItemCount();
    }

    public final AppConfig getDefinitions() {
        return definitions;
    }

    /** Returns the catalog's items by key. */
    public Hashtable<String, StoreItem> getItems() {
        final Hashtable<String, StoreItem> items = new Hashtable<String, StoreItem>();
        // The count is read once, so the loop assumes the catalog does not change while the table
        // is built.
        for (int i = 0, count = catalog.getItemCount(); i < count; i++) {
            final StoreItem item = catalog.getItem(i);
            // With duplicate keys, the later item replaces the earlier one. A null key or null
            // item makes Hashtable throw.
            items.put(item.getKey(), item);
        }
        return items;
    }
}
