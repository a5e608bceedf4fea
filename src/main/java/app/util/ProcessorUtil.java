/*
 * Feeds objects to Processor instances: either every non-null array element to one processor, or
 * one object to each listed processor whose kind matches.
 */
package app.util;

import app.collection.EntityList;
import app.core.FlagUtil;

public class ProcessorUtil {

    public static void processRange(Object[] list, int start, int count, Processor handler) {
        final int last = start + count;
        Object value;
        while (start < last) {
            value = list[start++];
            // Null slots are skipped, so the processor never receives null from this walk.
            if (value != null) {
                handler.process(value);
            }
        }
    }

    public static void processAll(Object[] items, Processor handler) {
        processRange(items, 0, items.length, handler);
    }

    public static void dispatchMatching(EntityList handlers, Object data, int type, int subtype) {
        final int total = handlers.size();
        int index = 0;
        Processor handler;
        while (index < total) {
            handler = (Processor)handlers.get(index++);
            // FlagUtil.matches checks the kind against the given type and subtype; process results
            // are discarded, and the size is read once before the loop.
            if (FlagUtil.matches(handler.getKind(), type, subtype)) {
                handler.process(data);
            }
        }
    }
}
