/*
 * Builds objects through the createInstance hook, runs each new object past the matching
 * registered processors and then optionally initializes it. Every public create variant funnels
 * into createObjectFull and differs only in its default subtype, data and flags. The flags come
 * from getFlags(1) unless the caller passes its own. The factory also holds the game context, a
 * pool config that configurePool fills at construction, and a listener list made on demand.
 */
package app.util;

import app.collection.EntityList;
import app.config.AppConfig;
import app.core.FlagUtil;
import app.core.FlaggedObject;
import app.draw.DrawList;
import app.draw.ListenerList;
import app.game.GameContext;
import app.log.Diagnostics;
import app.resource.BankListener;
import app.resource.ResourceBank;

/**
 * Base class for factories that create objects by type and subtype.
 * <p>
 * Subclasses override createInstance(int, int, Object), returning null when
 * no object can be made. Created objects are passed to the registered
 * processors and, depending on the flags, initialized.
 */
abstract public class ObjectFactory extends FlaggedObject implements Destroyable, BankListener {

    /**
     * Registered processors, created in the constructor and consulted on every successful
     * creation.
     */
    private EntityList items;
    private final GameContext context;
    private ListenerList handlers;
    private final AppConfig pool = new AppConfig(32);

    public ObjectFactory(GameContext context) {
        this.context = context;
        items = new EntityList();
        // An overriding configurePool runs before the subclass's own field initializers and
        // constructor body, though pool itself is already set.
        configurePool(pool);
        establishFlags(1, 4);
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
    }

    protected void releaseResources() {
    }

    public void handleEvent(ResourceBank bank, DrawList drawer) {
    }

    public void flush() {
    }

    @Override
    public void destroy() {
        // Runs only the releaseResources hook, which does nothing unless overridden.
        releaseResources();
    }

    @Override
    protected int getMode() {
        return 2;
    }

    protected void configurePool(AppConfig pool) {
    }

    /**
     * Reads an int from an Integer or from one slot of an Object array, using defVal for null; for
     * example, {null, 5} gives 5 at index 1 and defVal at index 0.
     */
    public static int getIntValue(Object value, int index, int defVal) {
        int result;
        if (value == null) result = defVal;
        else {
            // An index outside the array throws ArrayIndexOutOfBoundsException.
            if (value instanceof Object[]) {
                value = ((Object[])value)[index];
                if (value == null) {
                    return defVal;
                }
            }
            // A non-Integer value throws ClassCastException.
            result = ((Integer)value).intValue();
        }
        return result;
    }

    public void addHandler(Processor value) {
        if (items == null) items = new EntityList();
        items.add(value);
    }

    /**
     * The default makes nothing, so with flag 4 set every creation is reported as failed.
     */
    protected Object createInstance(int type, int subtype, Object data) {return null;}

    public final Object createSimpleObject(int type) {
        return createObjectWithFlags(type, 0, null, getFlags(1));
    }

    public final Object createObject(int type, int subtype) {
        return createObjectWithFlags(type, subtype, null, getFlags(1));
    }

    public final Object createObjectWith(int type, int subtype, Object data) {
        return createObjectWithFlags(type, subtype, data, getFlags(1));
    }

    public final Object createObjectOfType(int type, Object data) {
        return createObjectWithFlags(type, 0, data, getFlags(1));
    }

    /**
     * Clears bit 4 from the default flags, so a null result comes back without a failure report.
     */
    public final Object createObjectWithoutPool(int type, int subtype, Object data) {
        return createObjectWithFlags(type, subtype, data, getFlags(1) & ~4);
    }

    public final Object createObjectWithFlags(int type, int subtype, Object data, int flags) {
        // Passes -1 and 4 as the type and subtype that the processors are matched against.
        return createObjectFull(type, subtype, data, flags, -1, 4);
    }

    // Flag 4 reports failed creations, flag 1 initializes new objects.
    public final Object createObjectFull(int type, int subtype, Object data, int flags,
                                         int handlerSubtype, int handlerFlags) {
        Object value = createInstance(type, subtype, data);
        if (value == null) {
            if (FlagUtil.hasFlag(flags, 4)) {
                Diagnostics.failArgument("ObjectFactory", "newObject", "Failed to create object with type " + type +
                    " and subtype " + subtype);
            }
        } else {
            if (items != null) {
                // Processors see the object before it is initialized, and their process results
                // are ignored.
                ProcessorUtil.dispatchMatching(items, value, handlerSubtype, handlerFlags);
            }
            if (FlagUtil.hasFlag(flags, 1) && value instanceof Initializable) {
                ((Initializable)value).initialize();
            }
        }
        return value;
    }

    /**
     * Returns null when no processor list exists; FlagUtil.findMatching does the matching.
     */
    public Processor getHandler(int type, int subtype) {
        return items == null ? null : (Processor)FlagUtil.findMatching(items, type, subtype);
    }

    public final GameContext getContext() {
        return context;
    }

    public final AppConfig getPool() {
        return pool;
    }

    /**
     * The event bus is the context's resource bank, fetched on each call.
     */
    public final ResourceBank getEventBus() {
        return context.getResourceBank();
    }

    public final ListenerList getListeners() {
        // Created on first request and reused after that.
        if (handlers == null) {
            handlers = new ListenerList();
        }
        return handlers;
    }
}
