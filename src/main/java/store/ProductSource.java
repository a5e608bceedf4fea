/*
 * Describes a provider that can supply a product: a name, a fixed priority and an optional logo.
 * The no-argument form is the NATIVE provider with priority 0.
 */
package store;

import text.DefaultFont;

/**
 * Representation of a purchaser service.
 */

public class ProductSource
{
    private String providerName;
    private DefaultFont logo;

    /**
     * Fixed at construction. StoreCatalog.addProduct passes an item's discount here, and
     * CountedItem.canSell compares it with the held count.
     */
    private final int priority;

    public ProductSource()
    {
        this("NATIVE", 0);
    }

    public ProductSource(String name, int priority)
    {
        providerName = name;
        this.priority = priority;
    }

    public final String getProviderName()
    {
        return providerName;
    }

    public final int getPriority()
    {
        return priority;
    }

    public final DefaultFont getLogo()
    {
        return logo;
    }

    public final boolean isNative()
    {
        return providerName.equals("NATIVE");
    }

    public void setLogo(DefaultFont logo)
    {
        this.logo = logo;
    }
}
