package app.util;

public interface Supplier {
    /**
     * Returns a value on request; callers cast the result.
     */
    Object get();
}
