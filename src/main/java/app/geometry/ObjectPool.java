/*
 * Stack-like pool of reusable shapes. acquire advances a counter and returns whatever is left in
 * that slot, which is null the first time. store fills the slot just acquired. release and
 * releaseCount move the counter back, so the same objects are handed out again, and the array
 * doubles when full.
 */
package app.geometry;

import app.util.ArrayUtil;

public class ObjectPool {
    private Shape[] pool;
    private int count;
    private final int capacity;

    public ObjectPool(int initialCapacity) {
        this.count = 0;
        this.capacity = initialCapacity;
    }

    public Shape acquire() {
        if (this.pool == null || this.pool.length == this.count) {
            if (this.pool == null) {
                this.pool = new Shape[this.capacity];
            } else {
                Shape[] newPool = new Shape[this.pool.length * 2];
                this.pool = (Shape[]) ArrayUtil.copyInto(this.pool, newPool);
            }
        }
        // Null for a fresh slot, in which case the caller must store an object right away.
        return this.pool[this.count++];
    }

    public Shape store(Shape obj) {
        // Valid only straight after acquire, since it writes the slot at count - 1.
        this.pool[this.count - 1] = obj;
        return obj;
    }

    public void release() {
        --this.count;
    }

    /**
     * n must not exceed the number of slots currently acquired.
     */
    public void releaseCount(int n) {
        this.count -= n;
    }
}
