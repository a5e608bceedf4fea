/*
 * Keeps one process-wide map from status keys to icon resource ids, filled by register and read by
 * resolve.
 */
package app.ui2;

import java.util.Hashtable;

/**
 * Icon image ids by status key, as the HUD counters show them. A key without an icon gives
 * 0x23232323 (unset).
 */
public abstract class IconTable
{
    private static final Hashtable icons = new Hashtable(8);

    public static void register(int key, int resourceId)
    {
        // Registering a key again replaces its earlier id.
        icons.put(Integer.valueOf(key), Integer.valueOf(resourceId));
    }

    public static int resolve(int key)
    {
        Integer id = (Integer)icons.get(Integer.valueOf(key));
        return id == null ? 0x23232323 : id.intValue();
    }
}
