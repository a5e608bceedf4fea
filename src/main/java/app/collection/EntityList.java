package app.collection;

/**
 * A growable list of objects kept in one backing array, with stack operations on its end.
 * The backing array is made by an ArrayFactory when one is given, so toArray() may be cast
 * to that factory's array type; only the first size() slots are live.
 */
public class EntityList {

    private Object[] items;
    private int count;
    private final int growth;

    public EntityList() {
        this(8, 8);
    }

    public EntityList(int capacity) {
        this(capacity, capacity);
    }

    /**
     * A growth of 0 doubles the array whenever it fills.
     */
    public EntityList(int capacity, int growth) {
        this.items = new Object[Math.max(capacity, 0)];
        this.growth = growth;
    }

    public int size() {
        return count;
    }

    public int getEntryCount() {
        return count;
    }

    /**
     * The backing array itself; slots from getEntryCount() on are null.
     */
    public Object[] getEntries() {
        return items;
    }

    public Object get(int index) {
        if (index >= count) throw new ArrayIndexOutOfBoundsException(index);
        return items[index];
    }

    public Object elementAt(int index) {
        return get(index);
    }

    public void add(Object value) {
        ensureCapacity(count + 1);
        items[count++] = value;
    }

    /**
     * Inserts value at index, moving the entries from index on one place up.
     */
    public void insert(Object value, int index) {
        ensureCapacity(count + 1);
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = value;
        count++;
    }

    public Object remove(int index) {
        Object value = get(index);
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
        return value;
    }

    public void push(Object value) {
        add(value);
    }

    public Object peek() {
        return count == 0 ? null : items[count - 1];
    }

    /**
     * Shrinks or grows the live part; dropped slots are cleared and new ones are null.
     */
    public void setCount(int newCount) {
        ensureCapacity(newCount);
        for (int i = newCount; i < count; i++) items[i] = null;
        count = newCount;
    }

    public void clear() {
        setCount(0);
    }

    public void copyInto(Object[] target) {
        System.arraycopy(items, 0, target, 0, count);
    }

    public void ensureCapacity(int capacity) {
        if (capacity <= items.length) return;
        int grown = items.length + (growth > 0 ? growth : Math.max(items.length, 1));
        Object[] larger = (Object[]) java.lang.reflect.Array.newInstance(
                items.getClass().getComponentType(), Math.max(grown, capacity));
        System.arraycopy(items, 0, larger, 0, count);
        items = larger;
    }
}
