/*
 * Draws indexed primitives from a GL element buffer whose id is kept in bufferIndex. The node
 * registers with the renderer as a listener when it is created or copied and removes itself in
 * onDestroy. drawTo falls back to the base draw when there is no index array. Otherwise it
 * requests a buffer through updateOutput when bufferIndex is -1, binds slot 1, uploads again only
 * when the index array object has changed, and draws through the device Renderer.
 */
package app.gfx;

import app.render.DrawPrimitiveNode;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import batch.Listener;
import java.nio.ByteBuffer;
import render3d.BaseRenderer;
import render3d.DirectVertexArray;

/**
 * A primitive node (id 407 of the buffer-object factory) whose indices are drawn from a GL element
 * buffer. The buffer is made and filled on the first draw, filled again when the index array is
 * replaced, and made again after the context is lost.
 */
public class FlexibleInterleavedArray extends DrawPrimitiveNode implements Listener
{
	private final BaseRenderer renderer;
	private int bufferIndex = -1;
	/**
	 * The index array last uploaded, compared by reference, so only a different array object
	 * triggers a new upload.
	 */
	private DirectVertexArray uploaded;

	public FlexibleInterleavedArray(RenderPipeline pipeline)
	{
		super(pipeline);
		renderer = (BaseRenderer)pipeline.getRenderer();
		renderer.addListener(this);
	}

	protected FlexibleInterleavedArray(FlexibleInterleavedArray source)
	{
		super(source);
		renderer = source.renderer;
		renderer.addListener(this);
	}

	@Override
	public Object copy()
	{
		return new FlexibleInterleavedArray(this);
	}

	@Override
	public final int getIndex()
	{
		return bufferIndex;
	}

	@Override
	public void setIndex(int index)
	{
		bufferIndex = index;
		if (index == -1)
		{
			// Forgetting the upload makes the next draw on a new buffer upload the indices again.
			uploaded = null;
		}
	}

	@Override
	public void drawTo(Renderer3D surface)
	{
		DirectVertexArray indices = (DirectVertexArray)buffer;
		if (indices == null)
		{
			super.drawTo(surface);
			return;
		}
		Renderer target = (Renderer)surface;
		if (bufferIndex == -1)
		{
			// updateOutput with true is called only while no buffer is held; onDestroy calls it
			// with false only when one is held.
			renderer.updateOutput(this, true);
		}
		// bindLayer skips the bind when slot 1 already holds this id and is not stale.
		target.bindLayer(1, bufferIndex);
		if (uploaded != indices)
		{
			ByteBuffer data = indices.byteData;
			// Uploads the whole byte buffer, using its capacity as the size, with indices.bufferId
			// passed in the hint position.
			target.uploadBuffer(1, data, data.capacity(), indices.bufferId);
			uploaded = indices;
		}
		target.drawIndexBuffer(primitiveType, bufferIndex, indices.getElementCount(), indices.bufferId, vertexData);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (bufferIndex != -1)
		{
			renderer.updateOutput(this, false);
		}
		// The listener is removed after any buffer has been released, on every destroy.
		renderer.removeListener(this);
	}
}
