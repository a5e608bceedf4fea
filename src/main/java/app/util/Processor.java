/*
 * Base for objects that take values through process and return an int code; the other methods are
 * empty hooks that return nothing or null.
 */
package app.util;

import app.core.App;

public abstract class Processor extends App {

    protected Processor() {
    }

    public Object getValue() {return null;}

    public abstract int process(Object value);

    public void reset() {
    }

    public void initialize() {
    }
}
