/*
 * Keeps the store's items, its products and a state map of options. initialize must run before
 * products are added or searched. It writes defaults, calls the setupItems hook, creates the
 * product list and fills it from defaultNames through the abstract createProduct. addProduct
 * attaches provider rules by asking getDiscount about every non-native item, so items must be set
 * up before products arrive. Listeners receive ProductUpdate events through notifyListeners.
 */
package store;

import app.collection.EntityList;
import app.config.AppConfig;
import app.config.ConfigProvider;
import app.data.KeyedLookup;
import app.game.GameContext;
import app.util.Initializable;

/**
 * Catalog of store items and products, with their persisted state.
 */
public abstract class StoreCatalog implements ConfigProvider, Initializable, ResourceStore
{
    private final GameContext game;

    private final String prefix;
    private final int    appType;
    private final int    mode;

    private final EntityList defaultNames;
    /**
     * Filled by addItem, normally from setupItems.
     */
    private EntityList itemList;
    /**
     * Null until initialize, and its presence is what isInitialized tests. Before then, addProduct
     * and the product lookups throw NullPointerException.
     */
    private EntityList productList;
    /**
     * Counts the products added without flag 0x200.
     */
    private int changeCount;
    /**
     * Holds each listener at most once; notifyListeners calls them in insertion order.
     */
    private final EntityList listeners = new EntityList(1, 2);

    /**
     * Also returned by getProperties and getOptions.
     */
    private final AppConfig stateMap;

    /**
     * Constructs a catalog for a game context.
     */
    public StoreCatalog(GameContext game, String prefix, int appType,
                        EntityList defaultNames, int mode)
    {
        this.stateMap    = new AppConfig(8);
        this.itemList    = new EntityList(1, 2);
        this.game        = game;
        this.prefix      = prefix;
        this.appType     = appType;
        this.defaultNames = defaultNames;
        this.mode        = mode;
    }

    /**
     * Constructs a full property name from two strings.
     */
    public static String joinKey(String prefix, String key)
    {
        // For example, joinKey("PRODUCT", "A") gives "PRODUCT_A".
        return prefix + "_" + key;
    }

    /**
     * Returns the integer following the last underscore of the key, or Integer.MIN_VALUE.
     */
    public static int parseTrailingInt(String key)
    {
        int result = Integer.MIN_VALUE;
        int under  = key.lastIndexOf('_');
        int end    = key.length() - 1;

        // An underscore as the last character leaves nothing to parse. "LEVEL_12" gives 12 and
        // "LEVEL_-3" gives -3, while "LEVEL_", "LEVEL" and "LEVEL_x" give MIN_VALUE.
        if ((under != -1) && (under < end))
        {
            String str = key.substring(++under);

            try
            {
                result = (Integer.valueOf(str));
            }
            catch (NumberFormatException gab)
            {
                // Ignore
            }
        }

        return result;
    }

    /**
     * Adds a store item to the catalog.
     */
    public void addItem(StoreItem item)
    {
        itemList.add(item);
    }

    public void addProduct(Product product)
    {
        StoreItem item;
        int discount;

        /* Set the prefix. */
        if ((product.getCustomName() == null) && (prefix != null))
        {
            // Only a product without its own custom name gets one, built as prefix plus key; for
            // example, prefix "pro_" and key "gold" give "pro_gold".
            product.setCustomName(prefix + product.getProductKey());
        }

        productList.add(product);

        if (!product.hasFlag(0x200))
        {
            changeCount++;
        }

        /* Apply provider rules for non-native items. */
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++)
        {
            item = getItem(i);

            /* Skip the native provider. */
            if (item.getKey().equals("NATIVE"))
            {
                continue;
            }

            discount = getDiscount(product.getProductKey(), item);
            // Each item with a positive discount adds one rule, named after the item with the
            // discount as priority, and marks the product usable with flag 16. With the default
            // getDiscount of 0, no rule is added.
            if (discount > 0)
            {
                product.setFlag(16);
                product.addRule(new ProductSource(item.getKey(), discount));
            }
        }

        /* Fall back to a native rule when no provider rule was added. */
        if (product.getRuleCount() == 0)
        {
            // Guarantees at least one rule. With items A and NATIVE and all discounts 0, the
            // product ends with a single NATIVE rule of priority 0. A product that already holds
            // rules gets no fallback.
            product.addRule(new ProductSource());
        }
    }

    public void addProductIfNotNull(Product product)
    {
        if (product != null)
        {
            addProduct(product);
        }
    }

    public abstract Product createProduct(GameContext game, String productKey);

    public final void ensureInitialized()
    {
        // Through this path initialize runs at most once, because it creates productList; calling
        // initialize directly again replaces the list.
        if (!isInitialized())
        {
            initialize();
        }
    }

    public final StoreItem findItem(String key)
    {
        return (StoreItem)KeyedLookup.find(itemList, key, 0);
    }

    /**
     * Returns a product with a given product ID.
     *
     * @return A product entry or null if the ID was not found.
     *
     * @see #findProductInSet(String, int)
     */
    public final Product findProduct(String productKey)
    {
        return findProductInSet(productKey, 0);
    }

    /**
     * Searches for a product by name in a given list.
     */
    public final Product findProductInSet(String productKey, int set)
    {
        return (Product)KeyedLookup.find(productList, productKey, set);
    }

    /**
     * Writes the default state, sets up the items and creates the product list.
     */
    @Override
    public void initialize()
    {
        /* Write defaults to set up state before anything else enters the picture. */
        writeDefaults(stateMap);

        /* Instantiate and initialize items. */
        setupItems(game);

        /* Create the product list and populate it. */
        productList = new EntityList(4, 4);
        // The list must exist before this call, because each product goes through addProduct.
        createDefaultProducts(game);
    }

    /**
     * Use this sparingly. This searches the product entries for one with a matching display
     * name.
     *
     * @return The first instance of a product with a given display name if found or null.
     */
    public final Product findProductByName(String displayName)
    {
        int productCount = productList.size();
        for (int i = 0; i < productCount; i++)
        {
            Product product = (Product)productList.get(i);
            // displayName must be non-null. It matches the custom name or, when there is none, the
            // key, and the first of several equal names is returned.
            if (displayName.equals(product.getDisplayName()))
            {
                return product;
            }
        }

        return null;
    }

    @Override
    public final AppConfig getStateMap()
    {
        return stateMap;
    }

    public final StoreItem getItem(int idx)
    {
        return (StoreItem)itemList.get(idx);
    }

    public final int getItemCount()
    {
        return itemList.size();
    }

    public final int getProductCount()
    {
        return productList.size();
    }

    final int getChangeCount()
    {
        return changeCount;
    }

    /**
     * Returns the rule priority for a given product and item; values above zero add a rule.
     */
    protected int getDiscount(String productKey, StoreItem item)
    {
        // By default no item gets a rule, so every product falls back to NATIVE.
        return 0;
    }

    /**
     * Returns the product being sold at a given index.
     *
     * @see #getProductCount()
     * @see #findProduct(String)
     */
    public Product getProductAt(int index)
    {
        return (Product)productList.get(index);
    }

    /**
     * Sets up the catalog's items; the default does nothing.
     */
    protected void setupItems(GameContext game)
    {
    }

    /**
     * Writes default values for state entries.
     */
    protected void writeDefaults(AppConfig state)
    {
        state.putInt("PURCHASE_APP_TYPE", appType);
        state.putBoolean("HIDE_REDUNDANT", false);
        state.putBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME", true);
    }

    /**
     * The same as getStateMap.
     */
    public final AppConfig getProperties()
    {
        return stateMap;
    }

    /**
     * The store options (HIDE_REDUNDANT, ...): the state map.
     */
    public final AppConfig getOptions()
    {
        return stateMap;
    }

    /**
     * Returns this catalog, whose products the callers search.
     */
    public final StoreCatalog getProducts()
    {
        return this;
    }

    /**
     * A catalog is available once its products exist.
     */
    public final boolean isAvailable()
    {
        return isInitialized();
    }

    public void addListener(ProductUpdateListener listener)
    {
        // A listener already present is not added twice.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(ProductUpdateListener listener)
    {
        int index = listeners.indexOf(listener);
        // Removing an absent listener does nothing.
        if (index != -1)
        {
            listeners.removeAt(index);
        }
    }

    /**
     * Hands a product update to every listener, in the order they were added.
     */
    void notifyListeners(ProductUpdate update)
    {
        // Copies the listeners first, so a listener that adds or removes listeners during its
        // callback does not disturb this pass.
        Object[] current = listeners.toArray(new Object[listeners.size()]);
        for (int i = 0; i < current.length; i++)
        {
            ((ProductUpdateListener)current[i]).onProductUpdate(update);
        }
    }

    public final boolean isInitialized()
    {
        return (productList != null);
    }

    @Override
    public final boolean isPurchased(String productKey)
    {
        Product product = findProductInSet(productKey, 0);
        // Unknown keys read as not purchased.
        return (product != null) && product.isPurchased();
    }

    /**
     * @param usableOnly If true, only products flagged as usable will be reset.
     */
    void resetPurchases(boolean usableOnly)
    {
        final EntityList productList = this.productList;
        final int count = productList.size();
        for (int i = 0; i < count; i++)
        {
            Product product = (Product)productList.get(i);
            if (!usableOnly || product.isUsable())
            {
                // Sets state 0 only; unit counts and flags are left as they are.
                product.setState(0);
            }
        }
    }

    protected void createDefaultProducts(GameContext game)
    {
        if (defaultNames != null)
        {
            int count = defaultNames.size();
            for (int i = 0; i < count; i++)
            {
                String productKey   = (String)defaultNames.get(i);
                // A null from createProduct is skipped, so a key the subclass cannot build adds
                // nothing.
                Product product = createProduct(game, productKey);
                addProductIfNotNull(product);
            }
        }
    }
}
