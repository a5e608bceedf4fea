/*
 * Index buffer whose data lives in a ByteBuffer, with a second view of the same bytes typed by the
 * data type for reads and writes. setFormat allocates the storage and applyLayout asks the
 * renderer for the backend code of the data type. Each write increments changeCount, and onDestroy
 * frees the storage.
 */
package render3d;

import app.buffer.BufferUtil;
import app.render.IndexBuffer2;
import app.render.RenderPipeline;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class DirectVertexArray extends IndexBuffer2 {
   public ByteBuffer byteData;
   /**
    * Reads and writes cast this view to a specific buffer class, so the method used must match the
    * data type or a ClassCastException follows.
    */
   private Buffer typedBuffer;
   /**
    * Integer.MIN_VALUE until applyLayout stores the renderer's code for the data type.
    */
   public int bufferId = Integer.MIN_VALUE;

   /**
    * Gets its own buffer through BufferUtil.copy and rebuilds the typed view over that buffer, not
    * over the source's.
    */
   protected DirectVertexArray(DirectVertexArray source) {
      super(source);
      this.bufferId = source.bufferId;
      this.byteData = BufferUtil.copy(source.byteData, this.getName());
      this.typedBuffer = BufferUtil.asTypedBuffer(this.byteData, this.dataType);
   }

   protected DirectVertexArray(RenderPipeline pipeline, int type) {
      super(pipeline, type);
   }

   @Override
   protected void applyLayout(int type, int components, int count, int flags) {
      super.applyLayout(type, components, count, flags);
      BaseRenderer renderer = (BaseRenderer)this.getRenderer();
      this.bufferId = renderer.attributeIndex(this.dataType);
   }

   @Override
   public Object copy() {
      return new DirectVertexArray(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (this.byteData != null) {
         BufferUtil.free(this.byteData);
         this.byteData = null;
         this.typedBuffer = null;
      }

   }

   @Override
   public void readBytes(byte[] dest, int offset, int length) {
      // Rewinding makes every read start at element 0; offset indexes only the destination array.
      ByteBuffer buffer = (ByteBuffer)this.typedBuffer.rewind();
      buffer.get(dest, offset, length);
   }

   @Override
   public void readInts(int[] dest, int offset, int length) {
      IntBuffer buffer = (IntBuffer)this.typedBuffer.rewind();
      buffer.get(dest, offset, length);
   }

   @Override
   public void readShorts(short[] dest, int offset, int length) {
      ShortBuffer buffer = (ShortBuffer)this.typedBuffer.rewind();
      buffer.get(dest, offset, length);
   }

   @Override
   protected void setFormat(int type, int count, int components) {
      super.setFormat(type, count, components);
      // Sized for count times components elements of the given type.
      ByteBuffer buffer = BufferUtil.createBuffer(type, count * components, this.getName());
      int stride = this.componentCount * this.getElementSize();
      this.setBacking(buffer, 0, stride);
   }

   /**
    * Frees the previous storage first, so repeated setFormat calls replace the storage rather than
    * accumulate it.
    */
   private void setBacking(ByteBuffer buffer, int offset, int stride) {
      if (this.byteData != null) {
         BufferUtil.free(this.byteData);
      }

      this.byteData = buffer;
      this.typedBuffer = buffer == null ? null : BufferUtil.asTypedBuffer(buffer, this.dataType);
   }

   @Override
   public void writeBytes(int position, byte[] source, int offset, int length) {
      // position counts elements of the typed view, not bytes.
      ByteBuffer buffer = (ByteBuffer)this.typedBuffer.position(position);
      buffer.put(source, offset, length);
      ++this.changeCount;
   }

   @Override
   public void writeInts(int position, int[] source, int offset, int length) {
      IntBuffer buffer = (IntBuffer)this.typedBuffer.position(position);
      buffer.put(source, offset, length);
      ++this.changeCount;
   }

   @Override
   public void writeShorts(int position, short[] source, int offset, int length) {
      ShortBuffer buffer = (ShortBuffer)this.typedBuffer.position(position);
      buffer.put(source, offset, length);
      ++this.changeCount;
   }
}
