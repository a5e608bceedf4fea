/*
 * Declares the calls a vertex buffer makes on its renderer, along two paths. For client-memory
 * arrays it calls drawGroup. For GL buffer objects it calls bindLayer, then uploadBuffer or
 * uploadSubBuffer, then drawArrays with byte offsets. It also extends Ticket.
 */
package app.render;

import app.geom.ScaleTransform;
import core.Ticket;
import render3d.StridedVertexArray;
import java.nio.ByteBuffer;

/**
 * What vertex buffers ask of the renderer that draws them: pointing the vertex attributes at
 * their arrays, either in client memory or in a bound GL buffer, and uploading those buffers.
 * Buffer index 0 is the array buffer, 1 the element buffer.
 */
public interface RenderContext extends Ticket {

    /**
     * Points the attributes at client-memory arrays, with the position scale and bias and the
     * texture coordinate transforms.
     */
    void drawGroup(StridedVertexArray[] arrays, ScaleTransform transform, ScaleTransform[] texTransforms);

    /**
     * Points the attributes at byte offsets into the bound array buffer, with the given stride.
     */
    void drawArrays(StridedVertexArray[] arrays, ScaleTransform transform, ScaleTransform[] texTransforms, int stride);

    /**
     * Binds bufferId to slot index (0 for the array buffer, 1 for the element buffer). The upload
     * calls act on whatever is bound, so binding must come before uploading.
     */
    void bindLayer(int index, int bufferId);

    /**
     * Uploads size bytes of data into the bound buffer.
     */
    void uploadBuffer(int index, ByteBuffer data, int size, int hint);

    /**
     * Uploads length bytes of data from byte offset into the bound buffer.
     */
    void uploadSubBuffer(int index, ByteBuffer data, int offset, int length, int hint);
}
