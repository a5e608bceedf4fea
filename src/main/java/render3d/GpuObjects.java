/*
 * Maps a class id to a new render object built with the pipeline. Ids other than 405, 415 and 422
 * give null, and nothing else is kept between calls.
 */
package render3d;

import app.render.RenderPipeline;

/**
 * Creates the render objects whose constructors are kept inside this package: vertex arrays
 * (405), index arrays (422) and cached texture layers (415).
 */
public final class GpuObjects {

    private GpuObjects() {
    }

    /**
     * Returns the object for the class id, or null when the id is not one of this package's.
     */
    public static Object create(RenderPipeline pipeline, int classid, int subid) {
        switch (classid) {
        case 405:
            // For 405 and 422 the subid is passed to the array constructor. For 415 the subid is
            // ignored.
            return new StridedVertexArray(pipeline, subid);
        case 415:
            return new IndexedLayer(pipeline);
        case 422:
            return new DirectVertexArray(pipeline, subid);
        default:
            return null;
        }
    }
}
