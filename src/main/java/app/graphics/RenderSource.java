/*
 * Exposes a pass-flag query, a draw entry that takes a context, node, alpha and flags, and a
 * viewport setter.
 */
package app.graphics;

import app.scene3.SceneNode;

/**
 * Draws a node and its subtree into a draw context, within a view rect.
 */
public interface RenderSource {

   /**
    * The passes this source draws: 2 layered nodes, 4 blended nodes, 8 clipping to the view. With
    * include set, pass 1 (everything else) is added.
    */
   int computeFlags(boolean include);

   void drawWith(DrawContext context, SceneNode node, int alpha, int flags);

   void setViewRect(int x, int y, int width, int height);
}
