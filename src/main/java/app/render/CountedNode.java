/*
 * Base for nodes under a RenderPipeline that keep their own retain/release tally and an optional
 * layout handler used for measuring. getPipeline and getSurfaceRenderer cast the parent, so they
 * need the parent to be a RenderPipeline. measure defers to the handler and returns
 * Integer.MAX_VALUE when none is set.
 */
package app.render;

import app.layout.LayoutHandler;
import app.layout.Measurable;
import app.loader.AbstractBinaryLoader;
import app.ui.node.RefCountedNode;
import app.util.CopyUtil;
import java.io.DataInput;
import java.io.IOException;
import ui.ref.RefListener;

public abstract class CountedNode extends RefCountedNode implements Measurable, RefListener {
    /**
     * Raised by onRetain and lowered by onRelease. Both are final, so subclasses cannot change how
     * the tally moves, and as a short it wraps past 32767.
     */
    private short refCount2 = 0;
    private LayoutHandler handler;

    protected CountedNode(CountedNode copy) {
        super(copy);
        // The handler is copied through CopyUtil.copyOrNull, so a null handler stays null. The
        // retain tally starts at 0 instead of copying the source's.
        this.handler = (LayoutHandler)CopyUtil.copyOrNull(copy.handler);
    }

    protected CountedNode(RenderPipeline host, int flags) {
        super(host, flags);
    }

    protected final RenderPipeline getPipeline() {
        return (RenderPipeline)this.getParent();
    }

    protected final SurfaceRenderer getSurfaceRenderer() {
        return ((RenderPipeline)this.getParent()).renderer;
    }

    public boolean hasHandler() {
        return this.handler != null;
    }

    @Override
    public boolean applyValue(int param, float[] data) {
        // Accepts no parameter at this level; subclasses override this to handle their own.
        return false;
    }

    @Override
    public final void onRelease(Object source) {
        this.refCount2--;
    }

    @Override
    public final void onRetain(Object source) {
        this.refCount2++;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public int measure(int width) {
        LayoutHandler h = this.handler;
        return h == null ? Integer.MAX_VALUE : h.compute(this, width);
    }

    @Override
    public void setHandler(LayoutHandler newHandler) {
        this.handler = newHandler;
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        super.readFrom(in, loader);
        loader.convertItem(450, this, in);
    }
}
