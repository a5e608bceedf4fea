/*
 * Render node that carries one slot index, with -1 meaning none; BaseRenderer.updateNode and load
 * read and set it.
 */
package render3d;

import app.render.CachedStateNode;
import app.render.RenderPipeline;
import batch.Listener;

public class IndexedLayer extends CachedStateNode implements Listener {
   public int currentIndex = -1;

   IndexedLayer(RenderPipeline pipeline) {
      super(pipeline);
   }

   @Override
   public final int getIndex() {
      return this.currentIndex;
   }

   @Override
   public void setIndex(int index) {
      this.currentIndex = index;
   }
}
