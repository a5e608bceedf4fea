/*
 * Runs a Processor over a Cursor tree depth-first and returns whatever value the processor
 * collected.
 */
package app.tree;

import app.pool.ObjectPool;
import app.util.Processor;

public class Walker {
    private static final ObjectPool SCRATCH_POOL = new ObjectPool(0x20, 0x20);

    /**
     * A result of 0 means keep going, so children are visited in order, each descend paired with
     * an ascend. The first nonzero result stops the search and is passed up unchanged.
     */
    protected static int walk(Cursor cursor) {
        int result = cursor.evaluate();
        if (result == 0) {
            int childCount = cursor.childCount();
            if (childCount > 0) {
                int visited = 0;
                while (visited < childCount && result == 0) {
                    cursor.descend(visited);
                    result = walk(cursor);
                    cursor.ascend();
                    visited++;
                }
            }
        }
        return result;
    }

    public static final boolean hasBitOne(int value) {
        return (value & 1) != 0;
    }

    public static final boolean hasBitTwo(int value) {
        return (value & 2) != 0;
    }

    /**
     * The context and input must be set before walking, and the state is cleared afterwards. The
     * return value comes from the processor, not from walk.
     */
    public static Object execute(Processor processor, Cursor cursor, Object input) {
        cursor.setContext(processor);
        cursor.setInput(input);
        walk(cursor);
        cursor.setState(null);
        return processor.getValue();
    }
}
