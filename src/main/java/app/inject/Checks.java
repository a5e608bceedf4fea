/*
 * Holds a null check that returns its argument, so it can wrap an assignment.
 */
package app.inject;

/**
 * Argument checks for the providers.
 */
final class Checks {
    private Checks() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
