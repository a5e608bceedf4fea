/*
 * Filters incoming objects and either appends the accepted ones to a list or keeps only the latest
 * one. init derives the process return code from whether a list was given.
 */
package app.util;

import app.collection.EntityList;

/**
 * A processor that stores accepted objects in a list, or keeps the last one
 * when no list is set.
 */
public class FilteredBuffer extends Processor {

    private Object value;
    private EntityList items;
    private Filter filter;
    private int mode;

    @Override
    public final Object getValue() {
        // Returns the list when one is set, otherwise the last stored object.
        return (items != null ? items : value);
    }

    @Override
    public final int process(Object obj) {
        // Rejected objects return 0; accepted ones return the mode fixed at init time.
        return (accepts(obj) ? store(obj) : 0);
    }

    @Override
    public void reset() {
        // mode is left as is, so it keeps the value from the last init.
        super.reset();
        items = null;
        filter = null;
        value = null;
    }

    public int store(Object data) {
        if (items != null) items.add(data);
        else value = data;
        return mode;
    }

    protected static int modeFor(EntityList list) {
        // Without a list, accepted objects make process return 1; with a list they return 0, the
        // same as a rejection.
        return (list == null ? 1 : 0);
    }

    public final boolean hasValue() {
        boolean result;
        if (items != null) result = (items.size() > 0);
        else result = (value != null);
        return result;
    }

    public void init(EntityList list, Filter filt) {
        initWith(list, filt, modeFor(list));
    }

    public void initWith(EntityList list, Filter filt, int m) {
        // Clears value so hasValue only reflects objects stored after this call.
        super.initialize();
        items = list;
        filter = filt;
        mode = m;
        value = null;
    }

    public final boolean accepts(Object obj) {
        return (filter == null || filter.accept(obj));
    }
}
