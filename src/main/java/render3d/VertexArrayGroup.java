/*
 * Vertex buffer whose attributes are StridedVertexArray objects, drawn by handing them, the index
 * buffer and, when dirty, the vertex buffers to the render context. gatherArrays collects up to
 * five arrays into a pooled array of exactly the needed length, reusing static storage rather than
 * allocating.
 */
package render3d;
import app.render.RenderContext;

import app.render.Renderer3D;
import app.render.RenderPipeline;
import app.render.VertexArray;
import app.render.VertexBuffer;
import app.util.ArrayUtil;

public class VertexArrayGroup extends VertexBuffer {
   /**
    * Static and shared by every instance, so an array returned by gatherArrays is overwritten by
    * the next call and must be used before then.
    */
   private static StridedVertexArray[] scratchArrays = new StridedVertexArray[5];
   private static StridedVertexArray[][] arrayPool;

   protected VertexArrayGroup(VertexArrayGroup source) {
      super(source);
   }

   protected VertexArrayGroup(RenderPipeline pipeline, int type) {
      super(pipeline, type);
   }

   @Override
   public Object copy() {
      return new VertexArrayGroup(this);
   }

   /**
    * Non-null fixed arguments come first, then rest. At least one and at most five arrays must be
    * gathered, since the pool is indexed by count - 1.
    */
   protected static StridedVertexArray[] gatherArrays(VertexArray first, VertexArray second, VertexArray third, VertexArray[] rest) {
      int count = 0;
      if (first != null) {
         scratchArrays[count] = (StridedVertexArray)first;
         ++count;
      }

      if (second != null) {
         scratchArrays[count] = (StridedVertexArray)second;
         ++count;
      }

      if (third != null) {
         scratchArrays[count] = (StridedVertexArray)third;
         ++count;
      }

      if (rest != null) {
         count += ArrayUtil.copyArray(scratchArrays, count, rest, 0, rest.length);
      }

      // reuse a pooled array of exactly the gathered length
      StridedVertexArray[] result = arrayPool[count - 1];
      System.arraycopy(scratchArrays, 0, result, 0, count);
      return result;
   }

   @Override
   protected VertexArray[] newAttributeArray(int size) {
      return new StridedVertexArray[size];
   }

   static {
      arrayPool = new StridedVertexArray[][]{new StridedVertexArray[1], new StridedVertexArray[2], new StridedVertexArray[3], new StridedVertexArray[4], new StridedVertexArray[5]};
   }

   /**
    * vertexBuffers are passed only while dirtyCount is non-zero, and null otherwise.
    */
   protected void bindToRenderer(Renderer3D renderer) {
      ((RenderContext)renderer).drawGroup((StridedVertexArray[])this.attributes, this.indexBuffer, this.dirtyCount == 0 ? null : this.vertexBuffers);
   }
}
