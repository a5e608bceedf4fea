/*
 * Base store item keyed by an identifier, with two prices. Subclasses override the canPurchase,
 * canSell and canApply hooks. By default purchase and sale always pass, and apply passes when the
 * bank reports the product granted or pending. readState and writeState do nothing here;
 * CountedItem uses them to persist its count.
 */
package store;

import app.config.AppConfig;
import app.data.Keyed;
import text.DefaultFont;

/**
 * Holds the state of an in-app purchase item and authorizes transactions for products.
 * Subclasses can implement their own authorization models.
 */

public class StoreItem implements Keyed
{
    /**
     * Returned by both getKey and getName. StoreCatalog.addProduct compares it with NATIVE and
     * names provider rules after it.
     */
    private final String identifier;
    private final DefaultFont primaryPrice;
    private final DefaultFont secondaryPrice;

    /**
     * Reads the persisted state of this item.
     */
    public void readState(AppConfig reader)
    {
    }

    @Override
    public final String getKey()
    {
        return identifier;
    }

    /**
     * The same as getKey.
     */
    public final String getName()
    {
        return identifier;
    }

    /**
     * Writes the state of this item.
     */
    public void writeState(AppConfig writer)
    {
    }

    /**
     * Returns the primary price for pack 1, otherwise the secondary price.
     */
    public final DefaultFont priceFor(int pack)
    {
        // Any pack other than 1, such as 0 or 2, gets the secondary price.
        return (pack == 1) ? getPrimaryPrice(): getSecondaryPrice();
    }

    /**
     * Returns the secondary price.
     */
    public final DefaultFont getSecondaryPrice()
    {
        return secondaryPrice;
    }

    public final DefaultFont getPrimaryPrice()
    {
        return primaryPrice;
    }

    protected boolean canPurchase(ProductSource source, Bank bank)
    {
        return true;
    }

    protected boolean canSell(ProductSource source, Bank bank)
    {
        return true;
    }

    protected boolean canApply(Product product, ProductSource source, Bank bank)
    {
        // Either bank check is enough; ActionItem and CountedItem replace this rule with their
        // own.
        return bank.isGranted(product) || bank.isPending(product);
    }

    public StoreItem(String identifier, DefaultFont primary, DefaultFont secondary)
    {
        this.identifier     = identifier;
        this.primaryPrice   = primary;
        this.secondaryPrice = secondary;
    }
}
