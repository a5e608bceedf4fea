/*
 * An abstract appearance built either from a template of the same type or from a pipeline;
 * subclasses supply the compositing state through getDelegate.
 */
package app.buffer;

import app.render.RenderPipeline;
import app.render3d.Appearance;
import app.state.Material;

/**
 * An appearance (id 412) whose compositing state can be set up directly through its delegate.
 */
public abstract class RenderBuffer extends Appearance {

    protected RenderBuffer(RenderBuffer template) {
        super(template);
    }

    protected RenderBuffer(RenderPipeline pipeline) {
        super(pipeline);
    }

    /**
     * The compositing state, made on first use.
     */
    public abstract Material getDelegate();
}
