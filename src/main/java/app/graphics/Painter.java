/*
 * An abstract scene node drawn over a screen rectangle. Subclasses must implement setBounds, and
 * the constructor only forwards the parent container and type code to Node.
 */
package app.graphics;

import app.ui.node.Node;
import app.ui.node.NodeContainer;

/**
 * Something drawn over a screen rectangle that its node keeps in step with the node's bounds.
 */
public abstract class Painter extends Node {

   protected Painter(NodeContainer parent, int type) {
      super(parent, type);
   }

   /** Moves the painted area to the rectangle, in screen pixels. */
   public abstract void setBounds(int x, int y, int width, int height);
}
