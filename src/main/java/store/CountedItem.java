/*
 * Tracks a held unit count for a store item. readState and writeState use the same NUM_UNITS_HELD
 * key in the item's CURRENCY section, so the count round-trips. tryConsume and adjustCount change
 * the count, clamp it at zero and mark the bank dirty. Selling is allowed only when the source's
 * priority fits within the count.
 */
package store;

import app.config.AppConfig;
import app.config.ConfigKeys;

/**
 * A unit object can be purchased or held multiple times.
 */
public class CountedItem extends StoreItem
{
    private int count;

    protected CountedItem()
    {
        super(null, null, null);
    }

    @Override
    protected boolean canSell(ProductSource source, Bank bank)
    {
        // For example, a priority of 3 with 5 units held allows selling, but a priority of 6 does
        // not.
        return source.getPriority() <= getCount();
    }

    @Override
    protected boolean canApply(Product product, ProductSource source, Bank bank)
    {
        return bank.applyRule(product, source);
    }

    @Override
    public void readState(AppConfig reader)
    {
        // A missing entry keeps the current count as the default.
        count = reader.getInt(ConfigKeys.fullPropertyName("NUM_UNITS_HELD",
                ConfigKeys.sectionName("CURRENCY", getKey())), count);
    }

    protected void adjustCount(Bank bank, int delta)
    {
        /* Clamp the count at zero. */
        int newCount = count + delta;
        // For example, a count of 3 with a delta of -5 yields 0, not -2.
        count = (newCount < 0) ? 0: newCount;
        // The bank is marked dirty even when the clamp leaves the count unchanged.
        bank.setDirty(true);
    }

    public final int getCount()
    {
        return count;
    }

    public final int getMaxCount()
    {
        return 9999999;
    }

    protected boolean tryConsume(Bank bank, int cost)
    {
        boolean result = true;
        // A cost above the count fails without touching the count or the bank. A count of 4 with a
        // cost of 4 succeeds and leaves 0.
        if (cost <= count)
        {
            adjustCount(bank, -cost);
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    public void writeState(AppConfig writer)
    {
        writer.putInt(ConfigKeys.fullPropertyName("NUM_UNITS_HELD",
                ConfigKeys.sectionName("CURRENCY", getKey())), count);
    }
}
