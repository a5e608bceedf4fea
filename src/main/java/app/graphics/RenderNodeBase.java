/*
 * Renders a subtree of scene nodes as a painter. Its view rect follows setBounds, screen points
 * map to fractions of that rect, and renderNode runs the frame hooks in a fixed order. The root,
 * its alpha and the prepared volume are held in fields only for the length of one renderNode call.
 * drawTree walks the tree depth-first, multiplying alphas, culling through clipToBorder and
 * choosing each renderer's pass from its alpha and flags.
 */
package app.graphics;

import app.geom.Matrix4;
import app.geom.Transform;
import app.geometry.Ray3D;
import app.geometry.Rect2D;
import app.geometry.Shape3D;
import app.scene3.SceneNode;

/**
 * Draws a scene node's subtree into a draw context within a view rect. A frame runs
 * applyColorMask, then prepareShape (which may return the volume to cull against), then
 * renderWithFlags, which draws each visible NodeRenderer of the subtree with its world transform
 * and accumulated alpha. Pass bits of the flags: 2 the opaque nodes, 1 those of them with masked
 * flag (2, 64), 4 blended nodes (alpha below 255), 8 culling against the prepared volume. A scene
 * (OverlayScene) draws with 2 and, as its properties say, 4 and 8.
 */
public abstract class RenderNodeBase extends Painter implements SceneElement, RenderSource, CoordinateMapper {

   private final Rect2D baseRect = new Rect2D();
   private int backgroundColor;
   /** Set by subclasses that must not cull children against the prepared volume. */
   protected boolean skipBorderCheck;
   /**
    * One matrix is reused for every node, so a renderer may use it only during its own renderTo
    * call.
    */
   private final Matrix4 scratch = new Matrix4();
   private SceneNode root;
   private int rootAlpha;
   private Shape3D volume;

   protected RenderNodeBase(Entity owner) {
      super(owner.getRootNode(), 108);
   }

   @Override
   public void setBackgroundColor(int argb) {
      backgroundColor = argb;
   }

   public final int getBackgroundColor() {
      return backgroundColor;
   }

   @Override
   public void setViewRect(int x, int y, int width, int height) {
      baseRect.setRect(x, y, width, height);
   }

   /** As the painter of a node, the view rect follows the node's bounds. */
   @Override
   public void setBounds(int x, int y, int width, int height) {
      setViewRect(x, y, width, height);
   }

   /** The view rect in screen pixels. */
   public final Rect2D getBaseRect() {
      return baseRect;
   }

   /** From screen pixels to a fraction of the view rect. */
   @Override
   public final float transformX(float x) {
      // Subtracts the rect's left edge, then divides by its width: left 100, width 400 and x 300
      // give 0.5.
      return normalizeX(x - baseRect.left);
   }

   @Override
   public final float transformY(float y) {
      return normalizeY(y - baseRect.top);
   }

   @Override
   public final float normalizeX(float x) {
      return x / baseRect.width;
   }

   @Override
   public final float normalizeY(float y) {
      return y / baseRect.height;
   }

   /** The ray through the screen point (x, y). */
   public abstract void computePickRay(float x, float y, Ray3D ray);

   @Override
   public int computeFlags(boolean include) {
      // 15 holds all four pass bits (1, 2, 4, 8); 14 leaves out pass 1.
      return include ? 15 : 14;
   }

   @Override
   public final void drawWith(DrawContext context, SceneNode node, int alpha, int flags) {
      renderNode(context, node, alpha, flags);
   }

   public void renderNode(DrawContext context, SceneNode parent, int alpha, int flags) {
      // These are stored in fields because renderWithFlags takes no node; root and volume are
      // cleared afterwards, so no node is held between frames.
      root = parent;
      rootAlpha = alpha;
      applyColorMask(context);
      // This runs after applyColorMask, so the viewport is already set when subclasses prepare the
      // frame; the result feeds culling in drawTree.
      volume = prepareShape(context, parent, alpha);
      renderWithFlags(context, flags);
      root = null;
      volume = null;
   }

   /** Sets up the context for a frame; the base sets the view rect. */
   protected void applyColorMask(DrawContext context) {
      context.setViewRect(baseRect.left, baseRect.top, baseRect.width, baseRect.height);
   }

   /** Prepares the frame and returns the volume children are culled against, or null. */
   protected Shape3D prepareShape(DrawContext context, SceneNode parent, int alpha) {
      return null;
   }

   protected void renderWithFlags(DrawContext context, int flags) {
      // When no root is stored, which is the case outside renderNode, nothing is drawn.
      if (root != null) {
         drawTree(context, root, rootAlpha, flags);
      }
   }

   /** The entry a child is culled with: null culls it. The base keeps every child. */
   protected Shape3D clipToBorder(SceneNode child, Transform matrix, Shape3D entry) {
      return entry;
   }

   private void drawTree(DrawContext context, SceneNode node, int alpha, int flags) {
      // A hidden node prunes its whole subtree, children included.
      if (!node.isVisible()) {
         return;
      }
      // Integer alpha product: a parent alpha of 200 and a node alpha of 128 give 25600 / 255,
      // truncated to 100.
      int a = alpha * node.getAlpha() / 255;
      Transform matrix = scratch;
      matrix.reset();
      node.resetTransform(matrix);
      // Culling needs a volume, pass bit 8 and skipBorderCheck unset; a null from clipToBorder
      // skips this node and all its children.
      if (volume != null && (flags & 8) != 0 && !skipBorderCheck
            && clipToBorder(node, matrix, volume) == null) {
         return;
      }
      if (node instanceof NodeRenderer) {
         // The alpha test comes first: below 255 means pass 4 whatever the node flags are; opaque
         // nodes with flags (2, 64) go to pass 1 and the rest to pass 2, so an alpha of 255 with
         // neither flag draws only if flags contains 2.
         int pass = a < 255 ? 4 : node.hasFlags(2, 64) ? 1 : 2;
         if ((flags & pass) != 0) {
            ((NodeRenderer) node).renderTo(context, matrix, a);
         }
      }
      int count = node.getChildCount();
      // Child slots may be null; the index advances until count non-null children have been drawn,
      // each with this node's accumulated alpha.
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            drawTree(context, child, a, flags);
         }
      }
   }
}
