package app.ref;

/**
 * Marks a holder whose retain and release calls do not count as references.
 */
public interface UncountedReference {
}
