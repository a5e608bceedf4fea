/*
 * Models one purchasable product: its prices, provider rules, an optional validator, a purchase
 * state indexed into stateNames, and purchased and held unit counts. State and counts persist in
 * two ways that must stay symmetric. saveState and loadState use named keys in a PRODUCT section
 * keyed by the product name; writeTo and readFrom use four ints. Rules are ProductSource entries
 * looked up by provider name, and StoreCatalog.addProduct attaches them. Setting state 2 adds flag
 * 0x80, and isPurchased accepts either state 2 or flag 256.
 */
package store;

import app.collection.EntityList;
import app.config.AppConfig;
import app.config.ConfigKeys;
import app.data.Keyed;
import app.res.StringTable;
import app.game.ActionCheckBase;
import app.game.ActionContext;
import text.DefaultFont;
import app.content.ImageResource;
import app.settings.SettingsListener;
import app.text2.Strings;
import app.ui.node.Node;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A product purchased or otherwise granted to the user, with its prices, purchase state
 * and unit counts.
 */
public class Product extends Node implements SettingsListener, Keyed, app.draw.TargetRef
{
    /**
     * Supplies the id passed to the superclass; each construction takes the next value.
     */
    private static int nextId;

    /*
    Properties
     */
    private String customName;

    private String sku;
    private DefaultFont listPrice;
    private DefaultFont salePrice;
    private DefaultFont trialPrice;
    private DefaultFont renewPrice;

    private ActionCheckBase validator;

    private final EntityList ruleList;
    private int minUnits, priority;
    private int state, unitsPurchased, unitsHeld;

    /**
     * The order the purchase states were defined.
     */
    private static final String[] stateNames =
    {
        "UNPURCHASED",
        "PURCHASING",
        "PURCHASED",
    };

    static int stateFromName(String name)
    {
        int idx = Strings.indexOfArray(stateNames, name);
        // Unknown names map to index 0, so an unreadable entry loads as UNPURCHASED.
        return (idx == -1) ? 0: idx + 0;
    }

    static String stateName(int state)
    {
        // state must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException, which
        // saveState would surface.
        return stateNames[state + 0];
    }

    public Product(String name, DefaultFont price, DefaultFont salePrice,
                   DefaultFont trialPrice, DefaultFont renewPrice, int localFlags)
    {
        // The name is set only after the superclass call. minUnits starts at 1 and priority at -1.
        super(null, 1700, nextId++);
        this.ruleList = new EntityList(1, 2);
        minUnits = 1;
        priority = -1;
        setName(name);
        this.listPrice = price;
        this.salePrice = salePrice;
        this.trialPrice = trialPrice;
        this.renewPrice = renewPrice;
        // setState(0) runs before localFlags are added and sets no flag itself.
        setState(0);
        addFlags(localFlags);
    }

    public Product(String sku, StringTable st, int price, int salePrice, int trialPrice,
                   int renewPrice, int localFlags)
    {
        /* A renew price id of 589505315 means there is no renew price. */
        this(sku, new ImageResource(st, price), new ImageResource(st, salePrice),
                new ImageResource(st, trialPrice),
                (renewPrice != 589505315) ? new ImageResource(st, renewPrice): null, localFlags);
    }

    /**
     * Adds a provider rule to this product.
     */
    public void addRule(ProductSource s)
    {
        EntityList rules = this.ruleList;
        rules.add(s);
    }

    public ProductSource findRule(String providerName)
    {
        int count = getRuleCount();
        for (int i = 0; i < count; i++)
        {
            ProductSource rule = getRule(i);
            // providerName is the receiver, so a null argument throws NullPointerException. When
            // several rules share a name, the first one wins.
            if (providerName.equals(rule.getProviderName()))
            {
                return rule;
            }
        }
        return null;
    }

    public final ProductSource getDefaultRule()
    {
        // Null when no rule carries that provider name.
        return findRule("IAC_DEFAULT");
    }

    public void loadState(AppConfig reader)
    {
        String prefix = ConfigKeys.sectionName("PRODUCT", getProductKey());
        String buf = reader.getString(ConfigKeys.fullPropertyName("STATE", prefix));
        // A missing STATE entry leaves the current state; an unrecognised one becomes 0.
        if (buf != null)
        {
            setState(stateFromName(buf));
        }

        // Each count falls back to its current value when its key is absent.
        unitsPurchased = reader.getInt(ConfigKeys.fullPropertyName("NUM_UNITS_PURCHASED",
                prefix), unitsPurchased);
        unitsHeld      = reader.getInt(ConfigKeys.fullPropertyName("NUM_UNITS_HELD", prefix)
                , unitsHeld);
    }

    public final DefaultFont getRenewPrice()
    {
        return renewPrice;
    }


    public final ActionCheckBase getValidator()
    {
        return validator;
    }

    public final String getSku()
    {
        return sku;
    }

    public final DefaultFont getTrialPrice(StringTable provider)
    {
        return trialPrice;
    }

    public final int getRuleCount()
    {
        return ruleList.size();
    }

    public final int getUnitsHeld()
    {
        return unitsHeld;
    }

    /**
     * The product's icon is registered under its own type and id.
     */
    public final int getTargetId()
    {
        return getType();
    }

    public final int getTargetFlags()
    {
        return getId();
    }

    public final int getMinUnits()
    {
        return minUnits;
    }

    public final int getUnitsPurchased()
    {
        return unitsPurchased;
    }

    public final ProductSource getRule(int index)
    {
        return (ProductSource)ruleList.get(index);
    }

    public final String getProductKey()
    {
        return getKey();
    }

    /**
     * The key of a product is its name.
     */
    @Override
    public final String getKey()
    {
        return getName();
    }

    public final String getDisplayName()
    {
        String displayName = customName;
        // Falls back to the product key, which is its name, when no custom name is set;
        // StoreCatalog.addProduct may set a prefixed one.
        return (displayName != null) ? customName: getProductKey();
    }

    public final String getCustomName()
    {
        return customName;
    }

    @Override
    public void writeTo(DataOutput out) throws IOException
    {
        // Writes a leading 1 before the state and counts. readFrom discards that first int, so
        // both methods must keep the same field order.
        out.writeInt(1);
        out.writeInt(state);
        out.writeInt(unitsPurchased);
        out.writeInt(unitsHeld);
    }

    public final int getState()
    {
        return state;
    }

    public final DefaultFont getListPrice()
    {
        return listPrice;
    }

    public final int getPriority()
    {
        return priority;
    }

    protected boolean checkValidator(ActionContext context)
    {
        ActionCheckBase filter = validator;
        // With no validator, every context is accepted.
        return (filter != null) ? filter.accepts(context) : true;
    }

    public boolean isPurchased()
    {
        // Flag 256 counts as purchased regardless of state, so resetting the state to 0 does not
        // un-purchase a product carrying that flag.
        return (state == 2) || hasFlag(256);
    }

    /**
     * The same as isPurchased.
     */
    public final boolean isOwned()
    {
        return isPurchased();
    }

    public final boolean isUsable()
    {
        // Flag 16 is set by StoreCatalog.addProduct when it adds a provider rule.
        return hasFlag(16);
    }

    public boolean hasValidCounts()
    {
        // True only when both counts are zero or above; for example, a held count of -1 makes it
        // false.
        return !((unitsPurchased < 0) || (unitsHeld < 0));
    }

    public Product withValidator(ActionCheckBase r)
    {
        validator = r;
        // Returns this so a validator can be attached while chaining.
        return this;
    }

    public void setUnitsHeld(int held)
    {
        unitsHeld = held;
    }

    public void setUnitsPurchased(int purchased)
    {
        unitsPurchased = purchased;
    }

    public final void setCustomName(String name)
    {
        customName = name;
    }

    public void setState(int state)
    {
        this.state = state;

        // Reaching state 2 adds flag 0x80; moving to another state later does not remove it.
        if (state == 2)
        {
            addFlags(0x80);
        }
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * The same as setPriority: the level from which the product is needed.
     */
    public void setCategory(int category)
    {
        setPriority(category);
    }

    /**
     * The same as getPriority.
     */
    public final int getUnlockLevel()
    {
        return getPriority();
    }

    /**
     * Replaces the list price, with the price the store lists.
     */
    public void setListPrice(DefaultFont price)
    {
        listPrice = price;
    }

    public void saveState(AppConfig writer)
    {
        String prefix = ConfigKeys.sectionName("PRODUCT", getProductKey());
        writer.putString(ConfigKeys.fullPropertyName("STATE", prefix), stateName(state));

        writer.putInt(ConfigKeys.fullPropertyName("NUM_UNITS_PURCHASED", prefix), unitsPurchased);
        writer.putInt(ConfigKeys.fullPropertyName("NUM_UNITS_HELD", prefix), unitsHeld);
    }

    @Override
    public void readFrom(DataInput in) throws IOException
    {
        in.readInt();
        // Goes through setState, as loadState does, so reading state 2 adds flag 0x80.
        setState(in.readInt());
        unitsPurchased = in.readInt();
        unitsHeld      = in.readInt();
    }
}
