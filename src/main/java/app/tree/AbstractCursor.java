/*
 * Holds a processor and a state object. evaluate passes the state to the processor, and setInput
 * simply stores its argument as the state.
 */
package app.tree;

import app.util.Processor;

public abstract class AbstractCursor implements Cursor {
    private Processor context;
    private Object state;

    @Override
    public final int evaluate() {
        return context.process(state);
    }

    @Override
    public void setContext(Processor context) {
        this.context = context;
    }

    @Override
    public void setInput(Object input) {
        setState(input);
    }

    @Override
    public void setState(Object state) {
        this.state = state;
    }
}
