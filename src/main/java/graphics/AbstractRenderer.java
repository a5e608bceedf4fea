/*
 * Gives a SurfaceRenderer a fixed lifecycle. The final start, stop, pause and clear methods each
 * call only their matching protected hook, which does nothing here, so subclasses override the
 * hooks and not the entry points. Subclasses must also supply genObjects and releaseObjects, which
 * take an object type and a span of an id array.
 */
package graphics;

import app.game.GameContext;
import app.render.CachedStateNode;
import app.render.RenderPipeline;
import app.render.SurfaceRenderer;
import gui.element.ImageLoaderBase;

/**
 * The lifecycle of a device renderer: start makes its device resources, stop and pause give
 * them up, clear drops what is queued. Subclasses add to the hooks; the GPU object calls come from
 * the batch queues.
 */
public abstract class AbstractRenderer extends SurfaceRenderer {

    private boolean enabled = true;

    protected AbstractRenderer(GameContext context, ImageLoaderBase imageLoader, RenderPipeline pipeline,
                               int[][] formats) {
        super(context, imageLoader, pipeline, formats);
    }

    /**
     * The entry points do no state checks, so calling start twice runs onStart twice, and stop or
     * pause can run before start.
     */
    public final void start() {
        onStart();
    }

    public final void stop() {
        onStop();
    }

    public final void pause() {
        onPause();
    }

    public final void clear() {
        onClear();
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onPause() {
    }

    protected void onClear() {
    }

    /** Called when a cached layer becomes visible (true) or hidden (false). */
    protected void updateNode(CachedStateNode node, boolean visible) {
    }

    /** Whether drawing reaches the device; turned off while the output is detached. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * ids is read or written from offset for count entries; a subclass picks how type is
     * interpreted.
     */
    public abstract void genObjects(int type, int[] ids, int offset, int count);

    public abstract void releaseObjects(int type, int[] ids, int offset, int count);
}
