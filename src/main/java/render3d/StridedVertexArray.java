/*
 * Vertex attribute array whose elements sit at a fixed byte offset and byte stride inside a direct
 * buffer, either its own or one shared with an interleaved group. Flag 64 marks the shared case:
 * the buffer is then not freed by this array, and setFormat keeps it rather than allocating a new
 * one. bindBuffer attaches a shared buffer with a range tracker, and each later write reports the
 * bytes it touched. Reads and writes go through a typed view, converting offset and stride into
 * element units.
 */
package render3d;

import app.buffer.BufferUtil;
import app.render.RenderPipeline;
import app.render.VertexArray;
import math.Alignment;
import util.RangeTracker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class StridedVertexArray extends VertexArray {
   /**
    * Integer.MIN_VALUE until applyLayout stores the renderer's code for the data type.
    */
   public int bufferId = Integer.MIN_VALUE;
   public ByteBuffer byteData;
   private Buffer typedBuffer;
   /**
    * Stored as short, so the offset and stride passed to setBacking must fit in 32767 or they
    * wrap.
    */
   public short byteOffset;
   public short byteStride;
   /**
    * Set by bindBuffer; while it is null, writes report no ranges.
    */
   private RangeTracker listener;

   protected StridedVertexArray(StridedVertexArray source) {
      super(source);
      this.bufferId = source.bufferId;
      this.byteData = BufferUtil.copy(source.byteData, this.getName());
      this.typedBuffer = BufferUtil.asTypedBuffer(this.byteData, this.dataType);
      this.byteOffset = source.byteOffset;
      this.byteStride = source.byteStride;
   }

   protected StridedVertexArray(RenderPipeline pipeline, int type) {
      super(pipeline, 405, type);
   }

   @Override
   protected void applyLayout(int type, int components, int count, int flags) {
      super.applyLayout(type, components, count, flags);
      BaseRenderer renderer = (BaseRenderer)this.getRenderer();
      this.bufferId = renderer.attributeIndex(this.dataType);
   }

   public final void bindBuffer(ByteBuffer buffer, int offset, int stride, RangeTracker tracker) {
      // Rewound before the typed view is built over the buffer.
      buffer.rewind();
      this.setBacking(buffer, offset, stride, true);
      this.listener = tracker;
   }

   @Override
   public Object copy() {
      return new StridedVertexArray(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (this.byteData != null) {
         // flag 64 marks a shared buffer that this array does not own
         if (!this.hasFlag(64)) {
            BufferUtil.free(this.byteData);
         }

         this.byteData = null;
         this.typedBuffer = null;
      }

   }

   /**
    * The free check reads flag 64 before it is overwritten at the end, so the old buffer's
    * ownership decides whether it is freed. Offset and stride are kept only for a non-null buffer.
    */
   private void setBacking(ByteBuffer buffer, int offset, int stride, boolean shared) {
      if (this.byteData != null && !this.hasFlag(64)) {
         BufferUtil.free(this.byteData);
      }

      this.byteData = buffer;
      if (buffer == null) {
         this.typedBuffer = null;
      } else {
         this.typedBuffer = BufferUtil.asTypedBuffer(buffer, this.dataType);
         this.byteOffset = (short)offset;
         this.byteStride = (short)stride;
      }

      this.setFlag(64, shared);
   }

   @Override
   public final int getStartOffset() {
      return this.byteOffset;
   }

   @Override
   protected final int getPadding(int size) {
      return Alignment.roundUp(size, 4);
   }

   @Override
   public void readBytes(byte[] dest, int offset, int count) {
      BufferUtil.getBytes((ByteBuffer)this.typedBuffer, dest, offset, this.componentCount, this.byteStride, this.byteOffset, count);
   }

   @Override
   public void readFloats(float[] dest, int offset, int count) {
      // Float and int views index 4-byte elements, so stride and offset are divided by 4 (by 2 for
      // shorts) and must be multiples of that size; offset 12 with stride 16 reads from float 3 in
      // steps of 4.
      BufferUtil.getFloats((FloatBuffer)this.typedBuffer, dest, offset, this.componentCount, this.byteStride / 4, this.byteOffset / 4, count);
   }

   @Override
   public void readInts(int[] dest, int offset, int count) {
      BufferUtil.getInts((IntBuffer)this.typedBuffer, dest, offset, this.componentCount, this.byteStride / 4, this.byteOffset / 4, count);
   }

   @Override
   public void readShorts(short[] dest, int offset, int count) {
      BufferUtil.getShorts((ShortBuffer)this.typedBuffer, dest, offset, this.componentCount, this.byteStride / 2, this.byteOffset / 2, count);
   }

   @Override
   protected void setFormat(int type, int count, int components) {
      super.setFormat(type, count, components);
      if (!this.hasFlag(64)) {
         ByteBuffer buffer = BufferUtil.createBuffer(type, count * components, this.getName());
         int stride = this.componentCount * this.getElementSize();
         this.setBacking(buffer, 0, stride, false);
      }

   }

   @Override
   public void writeBytes(int position, byte[] source, int offset, int count) {
      // Shifts the caller's position to this attribute's slot inside each vertex.
      position += this.byteOffset;
      BufferUtil.putBytes((ByteBuffer)this.typedBuffer, source, offset, this.componentCount, this.byteStride, position, count);
      if (this.listener != null) {
         // The reported length runs from the first element to the end of the last: byteStride 16,
         // count 3 and stride 12 give 16 * 2 + 12 = 44 bytes.
         this.listener.markRange(position, this.byteStride * (count - 1) + this.stride);
      }

      ++this.changeCount;
   }

   @Override
   public void writeFloats(int position, float[] source, int offset, int count) {
      position += this.byteOffset;
      // The byte position, already shifted, becomes a float index by dividing by 4.
      BufferUtil.putFloats((FloatBuffer)this.typedBuffer, source, offset, this.componentCount, this.byteStride / 4, position / 4, count);
      if (this.listener != null) {
         this.listener.markRange(position, this.byteStride * (count - 1) + this.stride);
      }

      ++this.changeCount;
   }

   @Override
   public void writeInts(int position, int[] source, int offset, int count) {
      position += this.byteOffset;
      BufferUtil.putInts((IntBuffer)this.typedBuffer, source, offset, this.componentCount, this.byteStride / 4, position / 4, count);
      if (this.listener != null) {
         this.listener.markRange(position, this.byteStride * (count - 1) + this.stride);
      }

      ++this.changeCount;
   }

   @Override
   public void writeShorts(int position, short[] source, int offset, int count) {
      position += this.byteOffset;
      BufferUtil.putShorts((ShortBuffer)this.typedBuffer, source, offset, this.componentCount, this.byteStride / 2, position / 2, count);
      if (this.listener != null) {
         this.listener.markRange(position, this.byteStride * (count - 1) + this.stride);
      }

      ++this.changeCount;
   }
}
