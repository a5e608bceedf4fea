/*
 * Calls destroy or release on the elements of hashtables, entity lists and arrays, and can clear
 * the references afterward. The collection variants empty the collection whenever it held at least
 * one entry.
 */
package app.util;

import app.collection.EntityList;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class DestroyUtil {

    /**
     * Every Destroyable value is destroyed before the whole table is cleared; an empty table is
     * left untouched.
     */
    public static void destroyAll(Hashtable collection) {
        if (collection.size() > 0) {
            Enumeration values = collection.elements();
            Object value;
            while (values.hasMoreElements()) {
                value = values.nextElement();
                if (value instanceof Destroyable) {
                    ((Destroyable)value).destroy();
                }
            }
            collection.clear();
        }
    }

    public static void destroyAll(EntityList collection) {
        if (collection.getEntryCount() > 0) {
            Object[] values = collection.getEntries();
            int count = 0;
            Object value;
            final int length = values.length;
            for (int i = 0; i < length; ++i) {
                value = values[i];
                if (value != null) {
                    if (value instanceof Destroyable) {
                        ((Destroyable)value).destroy();
                    }
                    // The entry count is read again after each non-null entry, and the walk stops
                    // once that many entries have been visited.
                    if (++count >= collection.getEntryCount()) break;
                }
            }
            collection.clear();
        }
    }

    /**
     * Destroys each non-null element in [start, start + count); with release set those slots are
     * then nulled, so a second call skips them.
     */
    public static void destroyRange(Destroyable[] objs, int start, int count, boolean release) {
        final int last = start + count;
        while (start < last) {
            Destroyable obj = objs[start];
            if (obj != null) {
                obj.destroy();
                if (release) {
                    objs[start] = null;
                }
            }
            ++start;
        }
    }

    public static void destroyAll(Destroyable[] objs, boolean release) {
        destroyRange(objs, 0, objs.length, release);
    }

    /**
     * Only Destroyable elements are destroyed and, with release, nulled; other objects stay in the
     * array.
     */
    public static void destroyObjects(Object[] objs, boolean release) {
        final int length = objs.length;
        Object obj;
        for (int x = 0; x < length; ++x) {
            obj = objs[x];
            if (obj != null) {
                if (obj instanceof Destroyable) {
                    ((Destroyable)obj).destroy();
                    if (release) {
                        objs[x] = null;
                    }
                }
            }
        }
    }

    /**
     * Same walk as destroyRange, but calls release, and reset nulls the released slots.
     */
    public static void releaseRange(Releasable[] objs, int start, int count, boolean reset) {
        final int last = start + count;
        while (start < last) {
            Releasable obj = objs[start];
            if (obj != null) {
                obj.release();
                if (reset) {
                    objs[start] = null;
                }
            }
            ++start;
        }
    }

    public static void releaseAll(Releasable[] objs, boolean reset) {
        releaseRange(objs, 0, objs.length, reset);
    }
}
