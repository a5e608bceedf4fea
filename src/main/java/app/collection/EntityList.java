/*
 * Keeps objects in slots of one array and tracks two numbers: limit, the slots in use from index
 * 0, and count, the non-null slots among them. Every slot change adjusts count by whether the old
 * and new values are null. Slots from limit to the array's end are kept null, so raising the limit
 * always exposes empty slots. Growth replaces the array, so an array taken from toArray or its
 * aliases stops tracking the list after the list grows. Many methods are plain aliases.
 */
package app.collection;

import java.lang.reflect.Array;

/**
 * A growable list of object slots in one backing array, with stack operations on its end.
 * Slots below limit() may be empty (null): size() counts only the occupied ones, so a walk over
 * toArray() stops after size() non-null entries. The backing array is made by an ArrayFactory
 * when one is given, or keeps the component type of the array it started with, so toArray() may
 * be cast to that array type. A growth of 0 doubles the array when add needs room; such a list
 * reports no free slots.
 */
public class EntityList {

    private Object[] items;
    /**
     * Slots at and beyond limit are always null; removeAt, compact and setSize clear them whenever
     * limit falls.
     */
    private int limit;
    private int count;
    private final int growth;
    private final ArrayFactory factory;

    public EntityList() {
        this(8, 8);
    }

    public EntityList(int capacity) {
        this(capacity, capacity);
    }

    public EntityList(int capacity, int growth) {
        this(capacity, growth, null);
    }

    public EntityList(int capacity, int growth, ArrayFactory factory) {
        this.factory = factory;
        this.growth = growth;
        // A negative capacity becomes 0.
        this.items = newArray(Math.max(capacity, 0));
    }

    /** A list holding the given array as it is, every slot occupied. */
    public EntityList(Object[] values) {
        this.factory = null;
        this.growth = 0;
        // The given array itself becomes the backing array, so its component type, such as
        // String[], is kept when the list grows.
        this.items = values;
        this.limit = values.length;
        this.count = values.length;
    }

    private Object[] newArray(int length) {
        if (factory != null) return factory.newArray(length);
        // items is null only while the constructor makes the first array, which is then a plain
        // Object[].
        if (items == null) return new Object[length];
        return (Object[]) Array.newInstance(items.getClass().getComponentType(), length);
    }

    /** A copy of the list (the same elements), or null for null. */
    public static EntityList copyOf(EntityList list) {
        return list == null ? null : list.copy();
    }

    public EntityList copy() {
        EntityList copy = new EntityList(0, growth, factory);
        // clone copies the slots but not the elements, so both lists refer to the same objects;
        // the empty array from the constructor call is dropped.
        copy.items = items.clone();
        copy.limit = limit;
        copy.count = count;
        return copy;
    }

    // ---- sizes ----

    /** The number of occupied slots. */
    public int size() {
        return count;
    }

    public int count() {
        return count;
    }

    public int getEntryCount() {
        return count;
    }

    public int getUsedCount() {
        return count;
    }

    public int slotCount() {
        return count;
    }

    /** The number of slots in use, empty ones included. */
    public int limit() {
        return limit;
    }

    /** The length of the backing array. */
    public int capacity() {
        return items.length;
    }

    /** How many slots one growth step adds; 0 for a list that does not grow by steps. */
    public int freeCount() {
        return growth;
    }

    // ---- the backing array ----

    public Object[] toArray() {
        return items;
    }

    public Object[] getEntries() {
        return items;
    }

    public Object[] getArray() {
        return items;
    }

    public Object[] getItems() {
        return items;
    }

    /** Copies the occupied slots, in order, into target and returns it. */
    public Object[] toArray(Object[] target) {
        copyInto(target);
        return target;
    }

    public void copyInto(Object[] target) {
        int n = 0;
        // Empty slots are skipped, so target gets the size() elements packed from index 0; a
        // target shorter than size() throws.
        for (int i = 0; i < limit; i++) {
            if (items[i] != null) target[n++] = items[i];
        }
    }

    /** Puts the items into values, in order (as copyInto); values needs size() slots. */
    public void setItems(Object[] values) {
        copyInto(values);
    }

    public void ensureCapacity(int capacity) {
        if (capacity <= items.length) return;
        // Length 4 with growth 4 goes to 8 when 5 slots are needed. With growth 0 the length
        // doubles, and an empty array goes to 1. A request larger than the step is taken as it is.
        int grown = items.length + (growth > 0 ? growth : Math.max(items.length, 1));
        Object[] larger = newArray(Math.max(grown, capacity));
        System.arraycopy(items, 0, larger, 0, limit);
        items = larger;
    }

    public void ensureSize(int capacity) {
        ensureCapacity(capacity);
    }

    // ---- reading ----

    public Object get(int index) {
        // Checks against limit, not the array length, so a slot past limit is out of range; a
        // negative index fails in the array access.
        if (index >= limit) throw new ArrayIndexOutOfBoundsException(index);
        return items[index];
    }

    public Object elementAt(int index) {
        return get(index);
    }

    public Object getAt(int index) {
        return get(index);
    }

    /** The first occupied slot's element, or null. */
    public Object first() {
        for (int i = 0; i < limit; i++) {
            if (items[i] != null) return items[i];
        }
        return null;
    }

    /** The last occupied slot's element, or null. */
    public Object getLast() {
        for (int i = limit - 1; i >= 0; i--) {
            if (items[i] != null) return items[i];
        }
        return null;
    }

    public Object peek() {
        return getLast();
    }

    /** The first slot from start on that holds value (null finds an empty slot), or -1. */
    public int indexOf(Object value, int start) {
        for (int i = start; i < limit; i++) {
            // Compares with equals, and null finds the first empty slot, which insert(Object)
            // relies on.
            if (value == null ? items[i] == null : value.equals(items[i])) return i;
        }
        return -1;
    }

    public int indexOf(Object value) {
        return indexOf(value, 0);
    }

    public boolean contains(Object value) {
        return indexOf(value, 0) != -1;
    }

    // ---- adding ----

    public void add(Object value) {
        ensureCapacity(limit + 1);
        items[limit++] = value;
        // Adding null raises limit but not count, making an empty slot.
        if (value != null) count++;
    }

    public void push(Object value) {
        add(value);
    }

    public void addAll(Object[] values) {
        for (Object value : values) add(value);
    }

    public void addUnique(Object value) {
        if (!contains(value)) add(value);
    }

    /** Appends n empty slots. */
    public void addEmpty(int n) {
        setSize(limit + n);
    }

    /** Makes at least n slots in use, the new ones empty. */
    public void reserve(int n) {
        if (n > limit) setSize(n);
    }

    /**
     * Inserts value at index, moving the slots from index on one place up.
     */
    public void insert(Object value, int index) {
        ensureCapacity(limit + 1);
        // index must lie in 0 to limit(); the limit - index slots from index move up by one.
        System.arraycopy(items, index, items, index + 1, limit - index);
        items[index] = value;
        limit++;
        if (value != null) count++;
    }

    /** Puts value into the first empty slot, or appends it; returns its index. */
    public int insert(Object value) {
        // Reuses the first empty slot before growing; with no empty slot the value lands at the
        // end.
        int index = indexOf(null, 0);
        if (index == -1) {
            add(value);
            return limit - 1;
        }
        replace(value, index);
        return index;
    }

    /** Moves value to the front, adding it when it is not in the list. */
    public void setPrimary(Object value) {
        int index = indexOf(value, 0);
        // Only the first match is removed, so a list holding value twice keeps the later one.
        if (index != -1) removeAt(index);
        insert(value, 0);
    }

    // ---- replacing ----

    /** Puts value into the slot at index (index == limit() appends) and returns the old one. */
    public Object replace(Object value, int index) {
        // An index equal to limit appends; any larger index throws in get.
        if (index == limit) {
            add(value);
            return null;
        }
        Object previous = get(index);
        items[index] = value;
        // Replacing null with an object adds 1 to count, and replacing an object with null takes 1
        // away.
        if (previous != null) count--;
        if (value != null) count++;
        return previous;
    }

    public Object set(Object value, int index) {
        return replace(value, index);
    }

    public Object replaceAt(Object value, int index) {
        return replace(value, index);
    }

    public void clearAt(Object value, int index) {
        replace(value, index);
    }

    public void swap(int i, int j) {
        Object a = get(i);
        items[i] = get(j);
        // get checks both indices before either slot is written; count is unchanged.
        items[j] = a;
    }

    /** Moves the element at from to to, shifting the slots between. */
    public void moveTo(int from, int to) {
        // to counts after the removal: in [a, b, c], moveTo(0, 2) removes a and inserts it at 2,
        // giving [b, c, a].
        Object value = removeAt(from);
        insert(value, to);
    }

    // ---- removing ----

    /** Removes the slot at index, moving the later slots down, and returns its element. */
    public Object removeAt(int index) {
        Object value = get(index);
        System.arraycopy(items, index + 1, items, index, limit - index - 1);
        // The freed last slot is set to null so the slots past limit stay empty.
        items[--limit] = null;
        if (value != null) count--;
        return value;
    }

    public Object remove(int index) {
        return removeAt(index);
    }

    /** Removes the first slot holding value; false when there is none. */
    public boolean remove(Object value) {
        int index = indexOf(value, 0);
        if (index == -1) return false;
        removeAt(index);
        return true;
    }

    public Object removeLast() {
        // An empty list gives null, as does an empty last slot; that slot is removed either way.
        return limit == 0 ? null : removeAt(limit - 1);
    }

    /** Drops the empty slots, keeping the order of the others. */
    public void compact() {
        int n = 0;
        for (int i = 0; i < limit; i++) {
            if (items[i] != null) items[n++] = items[i];
        }
        // The tail left behind is cleared; count is unchanged since only empty slots were dropped,
        // and limit now equals count.
        for (int i = n; i < limit; i++) items[i] = null;
        limit = n;
    }

    /**
     * Shrinks or grows the slots in use; dropped slots are cleared and new ones are empty.
     */
    public void setSize(int newLimit) {
        // Growing only moves limit, since slots past it are already null; shrinking clears each
        // dropped slot and takes occupied ones off count.
        ensureCapacity(newLimit);
        for (int i = newLimit; i < limit; i++) {
            if (items[i] != null) count--;
            items[i] = null;
        }
        limit = newLimit;
    }

    public void setCount(int newLimit) {
        setSize(newLimit);
    }

    public void clear() {
        setSize(0);
    }
}
