package app.graphics;

import app.ui.node.Node;

// A surface that is painted through a canvas host.
public abstract class Layer extends Node {
   
   protected final CanvasHost canvas;
   private int state = 0;
   
   /**
    * True only for formats 2 and 3. Format 1 has four channels but is not included.
    */
   public static boolean isAlphaFormat(int format){
      return (format == 2 || format == 3);
   }
   
   public Layer(CanvasHost canvas){
      super(null, 104);
   
      this.canvas = canvas;
   }

   public abstract void paint();

   public final CanvasHost getCanvas(){
      return canvas;
   }

   public abstract Object getData(int state);

   // Returns the state assigned to this surface.
   public final int getState(){
      return state;
   }

   // Called when a node starts using this layer.
   protected void acquire(){
      canvas.retain();
   }

   public void onAttached(){
      
   }

   public void onDetached(){

   }

   // Called when a node stops using this layer.
   protected void release(){
      canvas.releaseRef();
   }
   
   public abstract void setData(int state, Object data);

   // Sets the state assigned to this surface.
   public void setState(int state){
      this.state = state;
   }
   
}
