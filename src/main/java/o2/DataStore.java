/*
 * A single-slot holder: put overwrites both key and value, contains compares against the stored
 * key, and get returns the value whatever the key.
 */
package o2;

/**
 * Holds one named value, such as the editor's copy buffer: storing a value replaces the one
 * held before.
 */
public class DataStore {
    private String key;
    private Object value;

    public void put(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** True when the value held was stored under the key. */
    public boolean contains(String key) {
        // A null argument never matches.
        return (this.key != null) && this.key.equals(key);
    }

    /** Returns the value held, or null. */
    public Object get() {
        return value;
    }
}
