/*
 * Pairs a filtered value buffer with a LargeTable of points, one row per stored value. The first
 * coordinate of each point decides where a new row goes. Calling initWith clears the table
 * together with the buffer's own reset.
 */
package app.geometry;

import app.collection.EntityList;
import app.collections.LargeTable;
import app.util.Filter;
import app.util.FilteredBuffer;

public class SpatialQueryNode extends FilteredBuffer {
    private float epsilon;
    private final LargeTable table;

    public SpatialQueryNode() {
        this(1, 4);
    }

    protected SpatialQueryNode(int dim, int capacity) {
        this.epsilon = 2.0E-5f;
        // The table row width equals dim; capacity is given in rows and converted to floats.
        int tableCapacity = dim * capacity;
        LargeTable largeTable = new LargeTable(tableCapacity, tableCapacity * 2, dim);
        this.table = largeTable;
    }

    @Override
    public void initWith(EntityList source, Filter predicate, int mask) {
        super.initWith(source, predicate, mask);
        this.table.clear();
    }

    /**
     * Returns store's index in every case. When the current value is a list, the new point goes
     * before the first row whose first coordinate exceeds it by at least epsilon, and the value
     * moves from the end of the list to that slot. When the value is not a list and the table has
     * rows, only row 0 is kept, holding the point with the smaller first coordinate.
     */
    public int insert(Object value, float[] point) {
        int pos = 0;
        Object existing = getValue();
        int index = store(value);
        int stride = this.table.getStride();
        if (existing instanceof EntityList) {
            EntityList entries = (EntityList) existing;
            int length = entries.size();
            if (length != 1) {
                float first = point[0];
                int last = length - 1;
                while (pos < last && this.table.get(pos, 0) - first < this.epsilon) {
                    pos++;
                }
                if (pos < last) {
                    this.table.insert(point, 0, stride, pos * stride);
                    entries.remove(last);
                    entries.insert(value, pos);
                    return index;
                }
            }
        } else if (this.table.size() != 0) {
            if (point[0] < this.table.getValue(0)) {
                this.table.set(point, 0, stride, 0);
            }
            return index;
        }
        this.table.add(point, 0, stride);
        return index;
    }

    public final LargeTable getTable() {
        return this.table;
    }
}
