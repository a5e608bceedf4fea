/*
 * Pairs a measure call with a setter for the handler that computes it.
 */
package app.layout;

/**
 * An object whose measure for a given value may be computed by a pluggable handler.
 */
public interface Measurable {

    int measure(int value);

    void setHandler(LayoutHandler handler);
}
