package app.graphics;

import app.geom.Transform;

// Implemented by nodes that render themselves to a draw context.
public interface NodeRenderer {
   
   // Renders this node with the given transform and alpha.
   void renderTo(DrawContext target, Transform matrix, int alpha);
   
}
