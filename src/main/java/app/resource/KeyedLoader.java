/*
 * Stores resource slots under keys the caller chooses, in a Hashtable kept by a NodeContainer
 * loader. putByKey creates the table on first use, and both methods lock it while they read or
 * write.
 */
package app.resource;

import app.game.GameContext;
import app.ui.node.NodeContainer;
import java.util.Hashtable;

public abstract class KeyedLoader extends NodeContainer implements ResourceLoader {

    private Hashtable objectsByKey;

    public KeyedLoader(GameContext context) {
        super(context);
    }

    protected void putByKey(ResourceSlot slot, Object key) {
        if (this.objectsByKey == null) {
            this.objectsByKey = new Hashtable(16);
        }
        synchronized (this.objectsByKey) {
            this.objectsByKey.put(key, slot);
        }
    }

    /**
     * Needs at least one earlier putByKey, because the table exists only after that call.
     */
    protected ResourceSlot getByKey(Object key) {
        synchronized (this.objectsByKey) {
            return (ResourceSlot) this.objectsByKey.get(key);
        }
    }

}
