/*
 * One accessor for the object's string id; callers must handle null.
 */
package naming;

/**
 * Something with a string id, which may be null.
 */
public interface Identifiable {
    String getStringID();
}
