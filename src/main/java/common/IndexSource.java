/*
 * Lets callers read a run of indices by position without knowing how they are stored.
 */
package common;

/**
 * A sequence of indices read by position.
 */
public interface IndexSource {

    int size();

    int indexAt(int position);
}
