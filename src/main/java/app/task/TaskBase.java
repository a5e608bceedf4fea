/*
 * Abstract base for tasks: the constructor passes the key, callback and resource name unchanged to
 * Layer. Subclasses supply execute, which turns loaded content into the result.
 */
package app.task;

import app.draw.Layer;

/**
 * A group registered with a stage under one key (type from, id result) and one resource name,
 * whose loaded content is turned into its result by execute.
 */
public abstract class TaskBase extends Layer {

    protected TaskBase(int from, int result, int callback, String direction) {
        super(from, result, callback, direction);
    }

    /**
     * Turns the loaded content into the task's result.
     */
    protected abstract Object execute(Object data);
}
