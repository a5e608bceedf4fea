/*
 * Whole-tree passes that use the same null-skipping child loop as DirtyFlags. refresh runs three
 * steps in order: reset on the root, markDirty on the root, then a walk that calls updateText on
 * every FontHost node, the root included.
 */
package app.scene3;

import app.font.FontHost;

/**
 * Helpers over a whole scene.
 */
public final class SceneUtil {

   private SceneUtil() {
   }

   /** Sets the bits of flag word group on every node of the scene, the root included. */
   public static void markFlags(SceneNode root, int group, int mask) {
      // Bits are set directly on each node rather than through setFlags, so nodes that already
      // have them do not stop the walk.
      root.setFlags(group, mask);
      int count = root.getChildCount();
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = root.getChildAt(i);
         if (child != null) {
            seen++;
            markFlags(child, group, mask);
         }
      }
   }

   /**
    * Lays the scene out again (the root's bounds are applied anew and refit through the tree) and
    * lets every text of the scene hand its characters to its font, which the font manager's
    * updateFonts then prepares.
    */
   public static void refresh(SceneNode root) {
      root.reset();
      root.markDirty();
      prepareText(root);
   }

   private static void prepareText(SceneNode node) {
      // Nodes that are not FontHosts are still descended into, since a text may sit below any
      // node.
      if (node instanceof FontHost) {
         ((FontHost) node).updateText();
      }
      int count = node.getChildCount();
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            prepareText(child);
         }
      }
   }
}
