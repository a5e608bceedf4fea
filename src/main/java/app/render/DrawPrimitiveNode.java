/*
 * Holds one indexed draw call, made of a primitive type, an index buffer built by the parent
 * RenderPipeline, and per-segment counts in vertexData. drawTo passes all three to
 * Renderer3D.drawElements. prepareStrip turns strip segments into separate primitives: it reads
 * the buffer back, unrolls it with expandStrip, replaces the buffer, sets the new type and drops
 * the segment counts. setBuffer destroys any previous buffer before making the next one, and
 * onDestroy destroys the last one.
 */
package app.render;

import app.util.ArrayUtil;
import app.loader.AbstractBinaryLoader;
import app.log.Diagnostics;
import app.ui.node.Node;
import app.ui.node.RefCountedNode;
import app.util.CopyUtil;
import java.io.DataInput;
import java.io.IOException;

public class DrawPrimitiveNode extends RefCountedNode {
    /**
     * These are offsets back from the write position for the two reused indices, chosen by j & 1.
     * Example with a copy count of 3 and a segment v0 v1 v2 v3: the output is v0 v1 v2, then v2 v1
     * v3. A fifth vertex v4 adds v2 v3 v4.
     */
    private static final int[] stripOffsetsEven = new int[]{-1, -3};
    private static final int[] stripOffsetsOdd = new int[]{-3, -2};
    protected int primitiveType;
    protected IndexBuffer2 buffer;
    protected short vertexCount;
    protected short[] vertexData;

    protected DrawPrimitiveNode(DrawPrimitiveNode copy) {
        super(copy);
        this.primitiveType = copy.primitiveType;
        this.buffer = (IndexBuffer2)CopyUtil.copyOrNull(copy.buffer);
        this.vertexCount = copy.vertexCount;
        this.vertexData = (short[])ArrayUtil.copyArray(copy.vertexData);
    }

    protected DrawPrimitiveNode(RenderPipeline host) {
        super(host, 407);
        // -1 means no primitive type has been set. stripToSinglePrimitives also falls back to -1
        // when it cannot convert.
        this.primitiveType = -1;
    }

    public static short[] allocateShorts(int count) {
        return new short[count * 1];
    }

    private static int countPrimitives(short[] vertexData, int stereoMode) {
        int passCount = StereoUtil.stereoPassCount(stereoMode);
        return StereoUtil.computeSpan(vertexData, passCount);
    }

    // Unrolls each strip into separate primitives, reusing the two previous
    // indices with alternating winding for every extra vertex.
    private static short[] expandStrip(short[] input, short[] vertices, int mode) {
        int copies = StereoUtil.stereoPassCount(mode);
        int count = countPrimitives(input, mode);
        int segmentCount = input.length;
        short[] result = allocateShorts(count * copies);
        int srcIndex = 0;
        int dstIndex = 0;

        for (int i = 0; i < segmentCount; i++) {
            int vertexCount = input[i];

            for (int j = 0; j < copies; j++) {
                result[dstIndex++] = vertices[srcIndex++];
            }

            int extra = vertexCount - copies;
            for (int j = 0; j < extra; j++) {
                int alt = j & 1;
                int[] offsetset = stripOffsetsEven;
                int offset1 = offsetset[alt];
                result[dstIndex] = result[offset1 + dstIndex];
                result[++dstIndex] = result[stripOffsetsOdd[alt] + dstIndex];
                result[++dstIndex] = vertices[srcIndex++];
                dstIndex++;
            }
        }

        return result;
    }

    private void stripToSinglePrimitives() {
        int newType;
        short[] newBuffer;
        int mode = StereoUtil.stereoPassCount(this.primitiveType);
        // Only a count of 3 is converted. Anything else reports unimplemented and leaves the type
        // at -1 with no buffer.
        if (mode == 3) {
            newType = 3;
            if (this.buffer != null) {
                // The result of createBuffer is cast to short[] and used as the index source for
                // expandStrip.
                short[] vec3Buffer = (short[])this.buffer.createBuffer();
                newBuffer = expandStrip(this.vertexData, vec3Buffer, this.primitiveType);
            } else {
                newBuffer = null;
            }
        } else {
            Diagnostics.failUnimplemented("DrawPrimitiveController", "stripToSinglePrimitives");
            newType = -1;
            newBuffer = null;
        }

        // The order matters. setBuffer destroys the old buffer, so it runs only after createBuffer
        // has read it. setVertices(0, null) then clears the segment counts, which makes a later
        // prepareStrip do nothing.
        this.setPrimitiveType(newType);
        this.setBuffer(newBuffer);
        this.setVertices(0, null);
        this.markModified(2);
    }

    public void drawTo(Renderer3D surface) {
        surface.drawElements(this.primitiveType, this.buffer, this.vertexData);
    }

    public void prepareStrip() {
        // Does nothing without segment counts, which is also the state after a conversion.
        if (this.vertexData != null) {
            this.stripToSinglePrimitives();
        }
    }

    public void setPrimitiveType(int newType) {
        this.primitiveType = newType;
    }

    public void setBuffer(Object data) {
        Node oldBuffer = this.buffer;
        if (oldBuffer != null) {
            oldBuffer.destroy();
        }

        // Null data leaves the node without a buffer; otherwise the parent pipeline builds one
        // named after this node.
        this.buffer = data == null ? null : ((RenderPipeline)this.getParent()).createTexture(data, this.getName());
    }

    public void setVertices(int count, short[] data) {
        this.vertexCount = (short)count;
        // The count is narrowed to a short, and the array is stored through ArrayUtil.copyArray,
        // as in the copy constructor.
        this.vertexData = (short[])ArrayUtil.copyArray(data);
    }

    @Override
    public Object copy() {
        return new DrawPrimitiveNode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Node buffer = this.buffer;
        if (buffer != null) {
            buffer.destroy();
        }
    }

    @Override
    public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
        super.readFrom(in, loader);
        loader.convertItem(407, this, in);
    }
}
