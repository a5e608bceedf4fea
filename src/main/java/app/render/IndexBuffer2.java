/*
 * Abstract vertex array that refuses float data: the final float read and write overrides only
 * report a state failure through Diagnostics, so no subclass can accept floats.
 */
package app.render;

import app.log.Diagnostics;

public abstract class IndexBuffer2 extends VertexArray {

    protected IndexBuffer2(RenderPipeline pipeline, int layer) {
		super(pipeline, 422, layer);
	}

    protected IndexBuffer2(IndexBuffer2 src) {
		super(src);
	}

    @Override
    public final void readFloats(float[] ret, int dstPos, int count) {
        Diagnostics.failState("IdxArray", "setVertices", "Data of type float is not supported!");
	}

    @Override
    public final void writeFloats(int type, float[] data, int start, int count) {
        Diagnostics.failState("IdxArray", "setVertices", "Data of type float is not supported!");
	}

}
