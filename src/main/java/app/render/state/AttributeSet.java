/*
 * Lets RenderBuffer's delegate be read as a CompositingMode through getState. Both constructors
 * only pass their argument on to RenderBuffer.
 */
package app.render.state;

import app.buffer.RenderBuffer;
import app.render.RenderPipeline;
import app.render3d.CompositingMode;

/**
 * An appearance whose compositing state can be reached as its state.
 */
public abstract class AttributeSet extends RenderBuffer {

    protected AttributeSet(AttributeSet template) {
        super(template);
    }

    protected AttributeSet(RenderPipeline pipeline) {
        super(pipeline);
    }

    /**
     * The compositing state, made on first use.
     */
    public final CompositingMode getState() {
        // The cast throws ClassCastException if the delegate is of any other type.
        return (CompositingMode) getDelegate();
    }
}
