/*
 * Something a Processor evaluates against a settable input and state.
 */
package app.tree;

import app.util.Processor;

public interface Visitable {
    int evaluate();

    void setContext(Processor processor);

    void setInput(Object input);

    void setState(Object state);
}
