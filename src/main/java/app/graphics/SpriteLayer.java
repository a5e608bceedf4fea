/*
 * A fixed-size layer that is its own Renderable. setContent stores a backdrop, a node and a
 * texture, then paints at once by handing this object to the canvas host's drawLayer. When drawn,
 * it sets the clip to its own bounds. It then either has the backdrop draw the node, or, with no
 * backdrop, lets a node that implements NodeRenderer render itself with the identity transform and
 * full alpha. The show, hide, resize and data callbacks do nothing, and getData returns null.
 */
package app.graphics;

import app.geom.Transforms;
import app.scene3.SceneNode;
import gui.element.Texture;

public class SpriteLayer extends Layer implements Renderable {
   private RenderSource backdrop;
   private SceneNode node;
   private Texture texture;

   private final int width, height;

   public SpriteLayer(CanvasHost canvas, int width, int height){
      super(canvas);

      this.width = width;
      this.height = height;
   }

   @Override
   public void onHide(){
      
   }

   @Override
   public final void paint(){
      canvas.drawLayer(this, null, asRenderable());
   }

   @Override
   public Object getData(int state){
      return null;
   }

   @Override
   public void onShow(){

   }

   @Override
   public void draw(DrawContext g){
      // intersectClip replaces the clip with the layer bounds, and only when they differ; it does
      // not intersect with the current clip.
      g.intersectClip(0, 0, width, height);
      
      RenderSource backdrop = this.backdrop;
      if (backdrop != null){
         // The backdrop's view rect is set to the layer size before each draw.
         backdrop.setViewRect(0, 0, width, height);
         this.backdrop.drawWith(g, node, 255, 12);
      } else {
         SceneNode node = this.node;
         // With no backdrop and a node that is not a NodeRenderer, nothing is drawn beyond the
         // clip change.
         if (node instanceof NodeRenderer) {
            // Nodes that render themselves draw directly.
            ((NodeRenderer)node).renderTo(g, Transforms.IDENTITY, 255);
         }
      }
   }

   public final int getHeight(){
      return height;
   }

   @Override
   public void onSizeChanged(int width, int height){

   }

   public final Renderable asRenderable(){
      return this;
   }

   protected final Texture getTexture(){
      return texture;
   }

   public final int getWidth(){
      return width;
   }

   @Override
   public void setData(int state, Object data){

   }

   public void setContent(RenderSource backdrop, SceneNode node, Texture cache){
      this.backdrop = backdrop;
      this.node = node;
      this.texture = cache;
 
      // All three fields are assigned before paint, so the immediate draw sees the new content.
      paint();
   }

}
