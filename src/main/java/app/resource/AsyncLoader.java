/*
 * Queues ResourceSlot objects for later handling in a Stage that is also a ResourceLoader. The
 * Hashtable behind the queue is created on first use. enqueue keys each slot by an increasing
 * counter, enqueueKeyed uses a caller key, and a repeated key replaces the slot stored earlier
 * under it. flush, which ResourceBank.flushLoaders calls on every registered loader, drains the
 * table one entry at a time and passes each slot to processItem, which subclasses override.
 */
package app.resource;

import app.env.Environment;
import app.game.GameContext;
import app.scene3.Stage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AsyncLoader extends Stage implements ResourceLoader {

    private Hashtable pending;
    private int nextId;

    public AsyncLoader(GameContext context, Environment environment) {
        super(context, environment);
    }

    protected void enqueue(ResourceSlot slot) {
        this.enqueueKeyed(slot, new Integer(this.nextId++));
    }

    protected void enqueueKeyed(ResourceSlot slot, Object key) {
        if (this.pending == null) {
            this.pending = new Hashtable(16);
        }
        synchronized (this.pending) {
            this.pending.put(key, slot);
        }
    }

    protected void processItem(ResourceSlot slot) throws IOException {
    }

    @Override
    public void flush() {
        if (this.pending != null) {
            boolean empty = false;
            while (!empty) {
                ResourceSlot slot = null;
                Object key = null;
                // Each entry is removed while the lock is held but processed after it is released,
                // so other threads can keep enqueueing meanwhile. Hashtable gives its keys in no
                // set order, so slots need not come out in the order they went in. An IOException
                // skips only its own item.
                synchronized (this.pending) {
                    if (!this.pending.isEmpty()) {
                        Enumeration keys = this.pending.keys();
                        key = keys.nextElement();
                        slot = (ResourceSlot) this.pending.remove(key);
                        empty = this.pending.isEmpty();
                    } else {
                        empty = true;
                    }
                }
                if (key != null) {
                    try {
                        this.processItem(slot);
                    } catch (IOException ex) {}
                }
            }
        }
    }

}
