/*
 * Declares the single release call through which a holder gives back what it holds.
 */
package app.util;

/**
 * An object that gives back what it holds when release is called.
 */
public interface Releasable {
    void release();
}
