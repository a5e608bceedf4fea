/*
 * A node that acts as an abstract drawing context. It keeps a view rectangle, a stored ARGB color,
 * a clip rectangle and a stack of Layer surfaces. Color changes go through setColorFlags, which
 * stores the color and then passes the unchanged view fields to the subclass's applyViewRect. Clip
 * changes go through intersectClip and setClipRect, which update the clip and the view rectangle
 * together. Coordinate mapping and normalizing read viewport, and the constructor points viewport
 * at the clip object itself. Subclasses supply the renderer and the primitive drawing operations.
 */
package app.graphics;

import app.collection.EntityList;
import app.geom.MatrixStack;
import app.geometry.BoundingBox;
import app.geometry.Rect2D;
import app.geometry.Shape;
import app.ui.node.Node;
import gui.element.Texture;

public abstract class DrawContext extends Node implements CoordinateMapper {

   protected float viewX, viewY, viewWidth, viewHeight;
   protected int color;
   /**
    * Holds Layer entries; the last one pushed is the current surface.
    */
   private EntityList surfaceStack = new EntityList(2, 2);
   /**
    * Final and shared with viewport, so every clip change also changes what transformX,
    * transformY, normalizeX and normalizeY compute.
    */
   private final Rect2D clip = new Rect2D();
   private Rect2D scratchRect = new Rect2D();
   protected final CanvasHost host;
   protected MatrixStack renderer;
   protected Rect2D viewport;

   public DrawContext(CanvasHost host, int x){
      super(host == null ? null : host.getRootNode(), 101, x);

      this.host = host;
      // createRenderer runs inside this constructor, so a subclass override runs before the
      // subclass's own field initializers have run.
      this.renderer = createRenderer();
      this.viewport = clip;
   }

   /**
    * A null layer removes the top entry by lowering the count by one; any other layer is pushed.
    */
   private void addRemoveSurface(Layer layer){
      if (layer == null){
         EntityList surfaceStack = this.surfaceStack;
         surfaceStack.setCount(surfaceStack.size() - 1);
      } else {
         this.surfaceStack.push(layer);
      }
   }

   public final Layer getCurrentSurface(){
      // Returns null on an empty stack instead of peeking.
      return (surfaceStack.size() == 0 ? null : (Layer)surfaceStack.peek());
   }

   // Pushes the specified surface onto the surface stack.
   public void onSurfacePushed(Layer surface, Object userState){
      addRemoveSurface(surface);
   }

   public void useColor(int color){
      // Flag value 1 selects the branch that both stores the color and reapplies the view rect.
      setColorFlags(color, 1);
   }

   @Override
   public final float transformX(float x){
      return ViewMath.mapX(viewport, x);
   }

   // When bit 1 of the flags is set, stores the color and reapplies the view rect.
   public void setColorFlags(int argbColor, int target){
      // Only bit 1 is tested; with that bit clear, the call does nothing.
      if ((target & 1) != 0){
         storeColor(argbColor);
         applyViewRect(viewX, viewY, viewWidth, viewHeight);
      }
   }

   protected abstract MatrixStack createRenderer();

   public abstract void fillRect(float x, float y, float w, float h);

   public abstract void drawRect(float x, float y, float w, float h);

   public abstract void drawImage(Texture image, float dx, float dy, float dw, float dh, int mode, float sx, float sy, float sw, float sh);

   // Subclasses that support image scaling override this.
   public void drawRegion(Texture image, float dx, float dy, float dw, float dh, int mode, float sx, float sy, float sw, float sh, float srcDx, float srcDy){
      // Always throws unless a subclass overrides it.
      throw new IllegalArgumentException("Gfx.drawRegion(): Gfx subclass does not support image scaling!");
   }

   public void popSurface(){
      addRemoveSurface(null);
   }

   public abstract void applyViewRect(float x, float y, float w, float h);

   @Override
   public final float normalizeY(float y){
      // Float division by the viewport's height; for example y 240 with height 480 gives 0.5. A
      // zero height yields infinity or NaN.
      return y/viewport.height;
   }

   public final int getColor(){
      return color;
   }

   public final Rect2D getClip(){
      return clip;
   }

   public final int getClipHeight(){
      return clip.height;
   }

   public final int getClipWidth(){
      return clip.width;
   }

   protected void setClipRect(int x, int y, int width, int height){
      // The clip and the view rect are set to the same values, so after this call they agree.
      clip.setRect(x, y, width, height);
      setViewRect(x, y, width, height);
   }

   public void setViewRect(float x, float y, float w, float h){
      this.viewX = x;
      this.viewY = y;
      this.viewWidth = w;
      this.viewHeight = h;
   }

   @Override
   public final float transformY(float y){
      return ViewMath.mapY(viewport, y);
   }

   // Sets the view rectangle using a geometric shape (bounding box or rect).
   public void setShape(Shape rect){
      if (rect instanceof BoundingBox){
         BoundingBox view = (BoundingBox)rect;
         float x = view.minX, y = view.minY;
         // Width and height come from max minus min; for example minX 10 and maxX 50 give width
         // 40. Shapes that are neither a BoundingBox nor a Rect2D are ignored.
         setViewRect(x, y, view.maxX - x, view.maxY - y);
      } else if (rect instanceof Rect2D){
         setRect((Rect2D)rect);
      }
   }

   // Sets the view rectangle using a Rect (see above).
   public final void setRect(Rect2D rect){
      setViewRect(rect.left, rect.top, rect.width, rect.height);
   }

   // Stores the color without applying it.
   public void storeColor(int argbColor){
      this.color = argbColor;
   }

   // Tests whether the clipping rect needs changing before changing it.
   public final void intersectClip(int x, int y, int width, int height){
      // Skips setClipRect when the rect is unchanged, so subclass overrides of setClipRect run
      // only on a real change.
      if (!clip.equalsRect(x, y, width, height)){
         setClipRect(x, y, width, height);
      }
   }
   
   @Override
   public final float normalizeX(float x){
      return x/viewport.width;
   }

   // Sets the color multiplied by an alpha amount.
   public final void setColor(int argbColor, int alpha){
      // Alpha 255 keeps the color as is; any other value scales all four channels, including alpha
      // itself, through fadeBy.
      storeColor((alpha != 255) ? Pixels.fadeBy(argbColor, alpha) : argbColor);
   }
   
   @Override
   protected void onDestroy(){
      super.onDestroy();
      
      // Pops a surface that is still on the stack.
      if (getCurrentSurface() != null){
         // Only one surface is popped, even if several were pushed.
         popSurface();
      }
   }

}
