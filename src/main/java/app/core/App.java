/*
 * Base class that gives each object a kind, which is 0 by default.
 */
package app.core;

/**
 * The base of objects that a registry tells apart by kind.
 */
public abstract class App {

    /** The kind that FlagUtil.matches tests; 0 unless a subclass says otherwise. */
    public int getKind() {
        return 0;
    }
}
