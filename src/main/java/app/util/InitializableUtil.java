/*
 * Calls initialize on every Initializable element of a list and skips other objects.
 */
package app.util;

import app.collection.EntityList;

public abstract class InitializableUtil {

    public static void initAll(EntityList list) {
        Object obj;
        Initializable init;
        // The size is read once, so items appended during initialization are not visited.
        final int total = list.size();
        int index = 0;
        while (index < total) {
            obj = list.get(index++);
            if (obj instanceof Initializable) {
                init = (Initializable)obj;
                init.initialize();
            }
        }
    }
}
