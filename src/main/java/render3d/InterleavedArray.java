/*
 * Packs several strided attribute arrays into one direct buffer so they are uploaded and drawn as
 * a single interleaved block. setInterleaved allocates the buffer and points each sub-array at its
 * offset inside it. Writes to a sub-array report byte ranges through markRange, which widens a
 * dirty window. bindToRenderer uploads the whole buffer while rendererIndex is -1, and afterwards
 * only the dirty window, before drawing.
 */
package render3d;
import app.render.RenderContext;

import app.buffer.BufferUtil;
import app.render.Renderer3D;
import app.render.RenderPipeline;
import app.render.VertexArray;
import batch.Listener;
import ui.ref.RefUtil;
import util.RangeTracker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class InterleavedArray extends VertexArrayGroup implements Listener, RangeTracker {
   private BaseRenderer renderer;
   private ByteBuffer byteBuffer;
   private Buffer floatBuffer;
   /**
    * Byte size of one interleaved vertex from countElements(true); totalBytes and setData scale by
    * it.
    */
   private int elementCount;
   /**
    * Together with dirtyEnd this is an inclusive byte window awaiting upload; empty is start =
    * capacity and end = -1, so the first markRange sets both.
    */
   private int dirtyStart;
   private int dirtyEnd;
   private int rendererIndex;

   public InterleavedArray(RenderPipeline pipeline, int type) {
      super(pipeline, type);
      this.renderer = (BaseRenderer)pipeline.getRenderer();
      this.rendererIndex = -1;
      this.renderer.addListener(this);
   }

   /**
    * Copies the buffer and the dirty window but not the renderer index, so the copy registers and
    * uploads fully on its first bind.
    */
   protected InterleavedArray(InterleavedArray source) {
      super(source);
      this.renderer = source.renderer;
      this.elementCount = source.elementCount;
      this.byteBuffer = BufferUtil.copy(source.byteBuffer, this.getName());
      this.dirtyStart = source.dirtyStart;
      this.dirtyEnd = source.dirtyEnd;
      this.rendererIndex = -1;
      this.renderer.addListener(this);
   }

   @Override
   public void clearData() {
      super.clearData();
   }

   @Override
   public Object copy() {
      return new InterleavedArray(this);
   }

   /**
    * Gives each attribute, in order, the next byte offset within the shared stride; if the first
    * reports getStride(true) of 12, the second starts at offset 12.
    */
   private void fillSubArrays(ByteBuffer buffer, int stride) {
      int offset = 0;

      for(int index = 0; index < this.attributes.length; ++index) {
         StridedVertexArray array = (StridedVertexArray)this.attributes[index];
         VertexArray prepared = this.prepareSubArray(array, buffer, offset, stride);
         if (prepared != array) {
            this.attributes[index] = (VertexArray)RefUtil.replaceItem(this, prepared, array);
         }

         offset += prepared.getStride(true);
      }

      // Sub-array writes move the buffer position, so it is reset afterwards.
      buffer.rewind();
   }

   @Override
   public final int getIndex() {
      return this.rendererIndex;
   }

   @Override
   public final int totalBytes() {
      return this.vertexCount * this.elementCount;
   }

   @Override
   protected void bindToRenderer(Renderer3D target) {
      RenderContext context = (RenderContext)target;
      if (this.rendererIndex == -1) {
         // Builds the interleaved buffer on demand before the first full upload.
         if (this.byteBuffer == null) {
            this.flush();
         }

         int capacity = this.byteBuffer.capacity();
         this.renderer.updateOutput(this, true);
         context.bindLayer(0, this.rendererIndex);
         context.uploadBuffer(0, this.byteBuffer, capacity, this.renderer.attributeIndex(128));
         // A full upload empties the dirty window and resets vertexCount.
         this.dirtyStart = capacity;
         this.dirtyEnd = -1;
         this.vertexCount = 0;
      } else {
         context.bindLayer(0, this.rendererIndex);
      }

      if (this.dirtyEnd != -1) {
         // dirtyEnd is inclusive, so a window of 32..47 uploads 16 bytes starting at 32.
         context.uploadSubBuffer(0, this.byteBuffer, this.dirtyStart, this.dirtyEnd - this.dirtyStart + 1, this.renderer.attributeIndex(128));
         this.dirtyStart = this.byteBuffer.capacity();
         this.dirtyEnd = -1;
         this.vertexCount = 0;
      }

      context.drawArrays((StridedVertexArray[])this.attributes, this.indexBuffer, this.vertexBuffers, this.elementCount);
   }

   @Override
   public boolean isDynamic() {
      return this.byteBuffer != null;
   }

   private StridedVertexArray prepareSubArray(StridedVertexArray array, ByteBuffer buffer, int offset, int stride) {
      // a shared array is copied before being pointed at the interleaved buffer
      if (array.getRefCount() > 1) {
         array = (StridedVertexArray)array.copy();
      }

      // The array's current data is captured before it is rebound, then written back into its slot
      // in the shared buffer.
      Object data = array.createBuffer();
      array.bindBuffer(buffer, offset, stride, this);
      array.writeData(0, data, 0, array.getElementCount(), array.getDataType());
      return array;
   }

   @Override
   protected final boolean hasDirtyData() {
      return this.byteBuffer != null;
   }

   @Override
   public void setData(int position, float[] values, int offset, int count) {
      FloatBuffer buffer;
      if (this.floatBuffer instanceof FloatBuffer) {
         buffer = (FloatBuffer)this.floatBuffer;
      } else {
         // setInterleaved leaves the raw byte buffer here, so the first call builds the float view
         // and later calls reuse it.
         buffer = (FloatBuffer)BufferUtil.asTypedBuffer(this.byteBuffer, 4);
         this.floatBuffer = buffer;
      }

      buffer.position(position / 4);
      buffer.put(values, offset, count * this.elementCount / 4);
      this.markRange(position, count * this.elementCount);
   }

   @Override
   public void setIndex(int index) {
      this.rendererIndex = index;
   }

   @Override
   public void setInterleaved() {
      int stride = this.countElements(true);
      this.byteBuffer = BufferUtil.allocate(this.getStride() * stride, this.getName());
      this.floatBuffer = this.byteBuffer;
      this.elementCount = stride;
      this.dirtyEnd = -1;
      this.dirtyStart = this.byteBuffer.capacity();
      this.vertexCount = 0;
      this.fillSubArrays(this.byteBuffer, stride);
   }

   @Override
   public void flush() {
      super.flush();
      if (!this.isDynamic()) {
         this.setInterleaved();
      }

   }

   @Override
   protected void cloneAttributes() {
      super.cloneAttributes();
      if (this.isDynamic()) {
         this.fillSubArrays(this.byteBuffer, this.countElements(true));
      }

   }

   @Override
   public void markRange(int start, int length) {
      if (start < this.dirtyStart) {
         this.dirtyStart = start;
      }

      start += length - 1;
      if (start > this.dirtyEnd) {
         this.dirtyEnd = start;
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Only an array that received an index was queued through updateOutput, so only such an
      // array is removed from it.
      if (this.rendererIndex != -1) {
         this.renderer.updateOutput(this, false);
      }

      if (this.byteBuffer != null) {
         BufferUtil.free(this.byteBuffer);
         this.byteBuffer = null;
         this.floatBuffer = null;
      }

      this.renderer.removeListener(this);
   }
}
