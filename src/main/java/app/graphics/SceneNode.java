package app.graphics;

import app.ui.node.Node;

public abstract class SceneNode extends Node {
   private float width = 180f, height = 180f;
   private SurfaceOwner parent2;

   public SceneNode(){
      super(100);
   }

   protected static Layer surfaceOf(SurfaceOwner o){
      return (o == null) ? null : o.getSurface();
   }

   public final SurfaceOwner getParent2(){
      return parent2;
   }
   
   /**
    * With the default 180 by 180 size this is 180.
    */
   public final float getAverageSize(){
      return 0.5f*(width + height);
   }

   public abstract float getScale();
   
   // Notifies the owner's surface that this node was attached.
   public void onAttach(){
      SurfaceOwner parent2 = this.parent2;
      if (parent2 != null){
         Layer surface = parent2.getSurface();
         
         if (surface != null){
            surface.onAttached();
         }
      }
   }

   // Notifies the owner's surface that this node was detached.
   public void onDetach(){
      SurfaceOwner parent2 = this.parent2;
      if (parent2 != null){
         Layer surface = parent2.getSurface();
         
         if (surface != null){
            surface.onDetached();
         }
      }
   }

   public abstract void setEnabled(boolean enabled);

   // Sets the surface owner; a change of surface releases the old one and acquires the new one.
   public void setParent(SurfaceOwner newParent){
      Layer oldSurface = surfaceOf(parent2);
      Layer newSurface = surfaceOf(newParent);
      
      this.parent2 = newParent;
      
      if (oldSurface != newSurface){
         if (oldSurface != null){
            oldSurface.release();
         }
         if (newSurface != null){
            newSurface.acquire();
         }
      }
   }

   protected void setSize(float width0, float height0){
      this.width = width0;
      this.height = height0;
   }
   
   @Override
   protected void onDestroy(){
      // Drops the owner so its surface is released exactly once.
      setParent(null);
   }

}
