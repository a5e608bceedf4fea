/*
 * A reuse pool that adds nothing to EntityList beyond its capacity-and-growth constructor.
 */
package app.pool;

import app.collection.EntityList;

/**
 * A stack of free objects kept for reuse.
 */
public class ObjectPool extends EntityList {

    public ObjectPool(int capacity, int growth) {
        super(capacity, growth);
    }
}
