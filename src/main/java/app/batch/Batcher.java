/*
 * Holds one static factory for render object batches. The call reports to Diagnostics under the
 * class and method names and, if that report returns, gives null.
 */
package app.batch;

import app.log.Diagnostics;
import app.render.RenderPipeline;

/**
 * Makes batches of render objects.
 */
public final class Batcher {

    private Batcher() {
    }

    /**
     * Nothing in the program makes texture batch jobs, so nothing reaches this yet.
     */
    public static Object createBatch(RenderPipeline env, Object[] objects, float weight, boolean clampEdges,
            boolean flipY, Object filter, int samplingMode) {
        Diagnostics.failUnimplemented("Batcher", "createBatch");
        return null;
    }
}
