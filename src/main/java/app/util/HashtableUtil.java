/*
 * Builds a new Hashtable with the same key-value pairs as the source; keys and values are shared
 * rather than copied, and a null source gives null.
 */
package app.util;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class HashtableUtil {

    public static Hashtable copyHashtable(Hashtable source) {
        Hashtable copy = null;
        if (source != null) {
            copy = new Hashtable(source.size());
            Enumeration itr = source.keys();
            Object key;
            while (itr.hasMoreElements()) {
                key = itr.nextElement();
                copy.put(key, source.get(key));
            }
        }
        return copy;
    }
}
