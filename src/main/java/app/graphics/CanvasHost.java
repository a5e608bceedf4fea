/*
 * The contract between layers and the graphics backend: a layer retains the host while using it
 * and releases it afterwards, and every frame goes through drawLayer.
 */
package app.graphics;

import app.ui.node.NodeContainer;

/**
 * The graphics backend that layers paint through. Layers count themselves in with retain and out
 * with releaseRef while they use it.
 */
public interface CanvasHost {

   /** The parent given to the draw contexts this host makes. */
   NodeContainer getRootNode();

   /**
    * Each retain is paired with one later releaseRef.
    */
   void retain();

   void releaseRef();

   /**
    * Paints one frame of layer: listener draws into a context bound to target (a platform canvas,
    * or null when the host supplies its own).
    */
   void drawLayer(Layer layer, Object target, Renderable listener);
}
