/*
 * A scene object that owns a SortGroup at child index 0 and may point at a ShapeNode body whose
 * reference is tracked through RefUtil. Effect queries merge the superclass answer with the
 * body's: hasEffect is true if either has an effect, and queryEffectDepth keeps the smaller depth.
 * The retain and release callbacks keep lockCount as a running count. Loading reads the inner
 * group first, then converts this object under id 420, the id the constructor passes.
 */
package app.scene2;

import app.loader.AbstractBinaryLoader;
import app.render.Camera;
import app.render.RenderPipeline;
import app.render.SortGroup;
import app.scene3.DirtyFlags;
import app.scene3.GameObject;
import app.scene3.SceneNode;

import java.io.DataInput;
import java.io.IOException;

import ui.ref.RefListener;
import ui.ref.RefUtil;

public class GroupNode extends GameObject implements RefListener {
   private int lockCount;
   private ShapeNode body;

   public GroupNode(RenderPipeline pipeline) {
      super(pipeline, 420, 0);
      this.setLayer(1, false);
      // getInner reads child 0 with a cast, so this SortGroup must stay at index 0.
      this.insertChild(0, (SortGroup)pipeline.createSimpleObject(13));
   }

   protected GroupNode(GroupNode other) {
      super(other);
      // The body is taken through RefUtil.replaceItem, as setBody does, so the copy holds its own reference.
      this.body = (ShapeNode)RefUtil.replaceItem(this, other.body, null);
      Camera camera = this.getCamera();
      // A null camera stays null; otherwise the source node's reference to it is looked up under
      // 402 and -2 and copied onto this node under the same pair.
      this.setCamera(camera == null ? null : (Camera)DirtyFlags.copyRef(this, DirtyFlags.findRef(other, camera, 402, -2), 402, -2));
   }

   @Override
   public final void onRelease(Object source) {
      --this.lockCount;
   }

   @Override
   protected boolean hasEffect() {
      if (super.hasEffect()) {
         return true;
      } else {
         SceneNode node = this.body;
         return node != null && node.getEffect() != null;
      }
   }

   @Override
   protected int queryEffectDepth(int pass) {
      int depth = super.queryEffectDepth(pass);
      SceneNode node = this.body;
      if (node != null) {
         int bodyDepth = node.computeDepth(pass);
         if (bodyDepth < depth) {
            depth = bodyDepth;
         }
      }

      return depth;
   }

   @Override
   public Object copy() {
      return new GroupNode(this);
   }

   @Override
   public final void onRetain(Object source) {
      ++this.lockCount;
   }

   public final SortGroup getInner() {
      return (SortGroup)this.getChildAt(0);
   }

   public void setBody(ShapeNode shape) {
      this.body = (ShapeNode)RefUtil.replaceItem(this, shape, this.body);
      // The dirty mark follows the swap so the new body's effect is picked up by later queries.
      DirtyFlags.markDirty(this, 0, 256);
   }

   @Override
   public void readFrom(DataInput input, AbstractBinaryLoader loader) throws IOException {
      this.getInner().readFrom(input, loader);
      loader.convertItem(420, this, input);
   }
}
