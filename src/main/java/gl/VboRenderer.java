/*
 * Runs the GlRenderer pipeline against GL buffer objects: data goes up with bufferData or
 * bufferSubData, attribute pointers become byte offsets into the bound array buffer, and draws
 * read indices from the bound element buffer. Slot 0 is the array buffer and slot 1 the element
 * buffer.
 */
package gl;

import render3d.StridedVertexArray;
import app.geom.ScaleTransform;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VboRenderer extends GlRenderer
{
	private static final int[] BUFFER_TARGETS =
	{
			GL11.GL_ARRAY_BUFFER,
			GL11.GL_ELEMENT_ARRAY_BUFFER
	};

	@Override
	protected final void bindBuffer(int index, int glBufferId)
	{
		gl.bindBuffer(BUFFER_TARGETS[index], glBufferId);
		boundBuffers[index] = glBufferId;
	}

	/**
	 * Matches attributes with the same forward scan as setArrays, but passes flags as the stride
	 * and ignores boundArrays, so every pointer is set again each call.
	 */
	@Override
	protected void setBufferArrays(
		StridedVertexArray[] data, ScaleTransform transform,
			ScaleTransform[] uintTransforms, int flags)
	{
		int[] attribLocations = currentState.attribLocations;
		int[] attribSizes = currentState.attribSizes;
		vertexCount = data[0].getElementCount();
		for (int i = 0, i2 = 0; i < attribLocations.length; i++)
		{
			for (; attribSizes[i] != data[i2].getRequestedMode(); i2++)
				;
			int location = attribLocations[i];
			StridedVertexArray vx = data[i2];
			gl.vertexAttribPointer(
				location, vx.getComponentCount(), vx.bufferId, vx.hasFlag(32),
				flags, vx.byteOffset);
			i2++;
		}
		applyArrayTransforms(transform, uintTransforms);
	}

	/**
	 * With counts, issues each run back to back from the bound element buffer, zero-length runs
	 * included, advancing the byte offset by count times 1 or 2.
	 */
	@Override
	public void drawBuffer(int alg, int numMesh, int gln, short[] counts)
	{
		prepareDraw();

		int numVertices = numMesh;
		if (counts != null)
		{
			GlApi gl_ = gl;
			int iOffset = 0;
			int elementSize = gln == GL10.GL_UNSIGNED_BYTE ? 1 : 2;

			for (int i = 0, c = counts.length; i < c; i++)
			{
				int cntVertices = counts[i] & 0xFFFF;

				gl_.drawElements(
					alg,
					cntVertices, gln, iOffset);
				iOffset += cntVertices * elementSize;
			}
		}
		else
		{
			gl.drawElements(
				alg,
				numVertices, gln, 0);
		}
	}

	@Override
	public final void uploadBuffer(
		int index, ByteBuffer data, int flags, int indices)
	{
		int target = BUFFER_TARGETS[index];
		gl.bufferData(
			target,
				flags, data.rewind(), GL11.GL_STATIC_DRAW,
				indices);
	}

	/**
	 * flags serves as the byte offset on both sides of the copy.
	 */
	@Override
	protected final void updateBuffer(
		int index, ByteBuffer data, int flags,
		int length, int indices)
	{
		gl.bufferSubData(
			BUFFER_TARGETS[index],
			flags, length,
			(Buffer)data.position(flags), indices);
	}


	public VboRenderer(ColorQuadRenderer rb)
	{
		super(rb);
	}
	/**
	 * Resets state, then unbinds the array and element buffers.
	 */
	@Override
	protected void resetState()
	{
		super.resetState();
		bindBuffer(0, 0);
		bindBuffer(1, 0);
	}

}
