/*
 * Tracks the ids that one Renderable owner has made for one object type. nextId asks the owner for
 * a single id through genObjects and then onBatch, and records it in a growing live array.
 * removeAt gives a live id back through releaseObjects and then onBatchEnd. add and flushInto do
 * the same for Listener objects, storing the id in each listener or resetting it to -1.
 */
package batch;

import app.collection.EntityList;

/**
 * Hands out and takes back the ids of one type of object owned by a Renderable, e.g. the GL names
 * of textures or buffers. Ids are made by the owner one at a time when asked for, and deleted
 * through the owner when given back.
 */
public class Queue {

    private final Renderable owner;
    private final int type;
    /**
     * The most ids that may be live at once, or -1 for no limit.
     */
    private final int limit;
    /**
     * One array of one element is reused for every owner call, so making or deleting an id
     * allocates nothing; its contents change on the next call.
     */
    private final int[] scratch = new int[1];
    private int[] live = new int[16];
    private int liveCount;

    public Queue(Renderable owner, int type, int limit) {
        this.owner = owner;
        this.type = type;
        this.limit = limit;
    }

    /**
     * Makes a new id through the owner and records it as live.
     */
    public int nextId() {
        // The limit counts live ids only, so ids given back through removeAt free room for new
        // ones.
        if (limit != -1 && liveCount >= limit) {
            throw new IllegalStateException("Queue: more than " + limit + " objects of type " + type);
        }
        int[] ids = scratch;
        ids[0] = 0;
        owner.genObjects(type, ids, 0, 1);
        owner.onBatch(type, ids, 0, 1);
        int id = ids[0];
        // The live array doubles each time it fills: 16, then 32, then 64 slots.
        if (liveCount == live.length) {
            int[] grown = new int[live.length * 2];
            System.arraycopy(live, 0, grown, 0, liveCount);
            live = grown;
        }
        live[liveCount++] = id;
        return id;
    }

    /**
     * Deletes the live object with the given id through the owner. An id that is not live, such
     * as -1, is ignored.
     */
    public void removeAt(int id) {
        for (int i = 0; i < liveCount; i++) {
            if (live[i] == id) {
                // The last live id fills the gap, so removal needs no shifting but the order of
                // live ids is not kept.
                live[i] = live[--liveCount];
                int[] ids = scratch;
                ids[0] = id;
                owner.releaseObjects(type, ids, 0, 1);
                owner.onBatchEnd(type, ids, 0, 1);
                return;
            }
        }
    }

    /**
     * Forgets every live id without deleting anything, for when the objects are already gone.
     */
    public void clear() {
        liveCount = 0;
    }

    /**
     * With add, gives the listener a new id; otherwise deletes the listener's id and sets it to -1.
     */
    public void add(Listener listener, boolean add) {
        if (add) {
            listener.setIndex(nextId());
        } else {
            // A listener already holding -1 makes removeAt find nothing, so removing it twice
            // deletes nothing the second time.
            removeAt(listener.getIndex());
            listener.setIndex(-1);
        }
    }

    /**
     * Takes every listed Listener's id back and sets it to -1. With release the objects are deleted
     * through the owner; otherwise they are only forgotten (their context is gone).
     */
    public void flushInto(EntityList listeners, boolean release) {
        for (int i = 0, n = listeners.size(); i < n; i++) {
            Listener listener = (Listener) listeners.get(i);
            int id = listener.getIndex();
            if (id != -1) {
                if (release) {
                    removeAt(id);
                }
                listener.setIndex(-1);
            }
        }
        // Without release no ids were removed one by one, so the whole live list is dropped,
        // including ids of objects that are not in listeners.
        if (!release) {
            clear();
        }
    }
}
