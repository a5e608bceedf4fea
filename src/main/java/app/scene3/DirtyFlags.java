/*
 * Every tree walk here uses the same loop. It counts non-null children in seen and stops once seen
 * reaches getChildCount, so child slots may hold nulls and the index i runs past those gaps.
 * setFlags climbs from a node towards the root but stops at the first ancestor that already has
 * the bits, which keeps repeated marking in one branch short. This relies on a marked node's
 * ancestors having been marked when it was. Lookups, collectors and relation tests read the tree
 * only through the node's own accessors.
 */
package app.scene3;

import app.collection.EntityList;
import app.game.GameContext;
import app.geom.Matrix4;
import app.geometry.BoundingBox;
import app.geometry.Ray3D;
import app.geometry.Shape;
import app.util.FilteredBuffer;
import app.vecmath.Vector3;

/**
 * Static helpers over scene trees: dirty marks that bubble up to the root, lookups by kind and
 * name, and relations between nodes. A kind is a (type, subtype) pair where -2 stands for any
 * value; searches go depth first in child order and skip empty child slots. The dirty mark is bit
 * 256 of flag word 0.
 */
public final class DirtyFlags {

   /** The dirty policy registered for controller nodes: the 256 mark. */
   public static final DirtyFlags DEFAULT = new DirtyFlags();

   /** Any type or subtype. */
   public static final int ANY = -2;

   private static final Matrix4 scratch = new Matrix4();

   private DirtyFlags() {
   }

   /**
    * Type and subtype each match when equal or when ANY is passed; for example (5, ANY) matches
    * every node of type 5.
    */
   private static boolean isKind(SceneNode node, int type, int subtype) {
      return (type == ANY || node.getType() == type) && (subtype == ANY || node.getSubtype() == subtype);
   }

   // ---- dirty marks ----

   /** Sets the bits in the node's flag word group and in each ancestor's that lacks them. */
   public static void setFlags(SceneNode node, int group, int mask) {
      // Walks node, then its parent, and so on up to the root, whose getParent3 is null.
      for (SceneNode n = node; n != null; n = n.getParent3()) {
         // The start node is always set, even when it already has the bits. Above it, the walk
         // stops at the first ancestor already holding them, on the rule that that ancestor's own
         // ancestors were set at the same time.
         if (n != node && n.hasFlags(group, mask)) {
            break;
         }
         n.setFlags(group, mask);
      }
   }

   public static void markDirty(SceneNode node, int group, int mask) {
      setFlags(node, group, mask);
   }

   public static void set(SceneNode node, int group, int mask) {
      setFlags(node, group, mask);
   }

   public static void notifyDirty(SceneNode node) {
      // The dirty mark is group 0, bit 256; it bubbles towards the root like any other flag set
      // through setFlags.
      setFlags(node, 0, 256);
   }

   public static void mark(SceneNode node) {
      notifyDirty(node);
   }

   public static void clearDirty(SceneNode node) {
      // Clears only this node. Its ancestors keep their mark, so a later notifyDirty on a child
      // stops at the first of them.
      node.clearFlags(0, 256);
   }

   /** In the subtree, every node with (group, mask) also gets (group2, mask2). */
   public static void propagateFlags(SceneNode node, int group, int mask, int group2, int mask2) {
      // Each node is tested before its children are visited. Bits set here take part in a child's
      // test only when group2 and mask2 overlap group and mask.
      if (node.hasFlags(group, mask)) {
         node.setFlags(group2, mask2);
      }
      int count = node.getChildCount();
      // seen counts only non-null children, so the loop ends after the last real child even when
      // empty slots lie between them.
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            propagateFlags(child, group, mask, group2, mask2);
         }
      }
   }

   /** Adds the nodes of the array that are set to owner's children, in order; returns how many. */
   public static int countDirty(SceneNode owner, SceneNode[] nodes) {
      // count is both the number added and the next insert position, so nulls in the array close
      // up. For example [a, null, b] inserts a at 0 and b at 1, then returns 2.
      int count = 0;
      for (int i = 0; i < nodes.length; i++) {
         if (nodes[i] != null) {
            owner.insertChild(count, nodes[i]);
            count++;
         }
      }
      return count;
   }

   // ---- lookups ----

   /** The first node of the subtree from node (node itself first) of the kind, or null. */
   public static SceneNode find(SceneNode node, int type, int subtype) {
      // node itself is tested first, so a matching start node is returned without looking at its
      // children.
      if (isKind(node, type, subtype)) {
         return node;
      }
      int count = node.getChildCount();
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            // Each child is tested before its own subtree is searched, so the order is plain
            // preorder: node, first child, that child's subtree, next child.
            if (isKind(child, type, subtype)) {
               return child;
            }
            SceneNode found = find(child, type, subtype);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   public static SceneNode findByKind(SceneNode node, int type, int subtype) {
      return find(node, type, subtype);
   }

   /** The first of node and its children of the kind, or null. */
   public static SceneNode findChild(SceneNode node, int type, int subtype) {
      return findChildAt(node, 0, type, subtype);
   }

   /**
    * The index-th of node and its children of the kind, node itself counted first (a widget's
    * content may be the text or sprite itself, or a slot node holding them), or null.
    */
   public static SceneNode findChildAt(SceneNode node, int index, int type, int subtype) {
      // index-- runs only when the kind matches, so index counts matches. With index 1, a matching
      // node itself is used up as match 0 and the first matching child is returned.
      if (isKind(node, type, subtype) && index-- == 0) {
         return node;
      }
      int count = node.getChildCount();
      // Only direct children are looked at; grandchildren are never reached.
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            if (isKind(child, type, subtype) && index-- == 0) {
               return child;
            }
         }
      }
      return null;
   }

   /**
    * The child of node known by hash (a menu's items are tagged with setHash, as OptionsScene's
    * options by their text ids); with deep, the first such node of the subtree. Null when none.
    */
   public static SceneNode findChildAt(SceneNode node, int hash, boolean deep) {
      // node itself is not tested. With deep, each child is tested before its subtree, so the
      // shallowest match on the first branch wins over later siblings.
      int count = node.getChildCount();
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            if (child.getHash() == hash) {
               return child;
            }
            SceneNode found = deep ? findChildAt(child, hash, true) : null;
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** The nearest ancestor of node (node excluded) of the kind, or null. */
   public static SceneNode findAncestor(SceneNode node, int type, int subtype) {
      // Starts at the parent, so node never matches itself even when it has the kind.
      for (SceneNode n = node.getParent3(); n != null; n = n.getParent3()) {
         if (isKind(n, type, subtype)) {
            return n;
         }
      }
      return null;
   }

   /** The first node of the kind below node, made on node's stage and appended when missing. */
   public static SceneNode findOrCreate(SceneNode node, int type, int subtype) {
      SceneNode found = find(node, type, subtype);
      if (found == null) {
         // The search includes node itself, so node is returned when it matches. A missing node is
         // made with subtype 0 when ANY was asked, and is appended as node's last child.
         found = node.getScene().createNode(type, subtype == ANY ? 0 : subtype);
         node.appendChild(found);
      }
      return found;
   }

   /** The first node below root with the name, of the given type (ANY for all), or null. */
   public static SceneNode findByName(SceneNode root, int type, String name) {
      int count = root.getChildCount();
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = root.getChildAt(i);
         if (child != null) {
            seen++;
            // name.equals is called on the argument, so name must not be null; nodes whose name is
            // null simply do not match. The root is not tested.
            if ((type == ANY || child.getType() == type) && name.equals(child.getName())) {
               return child;
            }
            SceneNode found = findByName(child, type, name);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   public static SceneNode find(SceneNode root, String name) {
      return findByName(root, ANY, name);
   }

   /** The position of target among the nodes of the kind below root, in search order, or -1. */
   public static int findRef(SceneNode root, SceneNode target, int type, int subtype) {
      // The full list of matches is built on every call, so the cost grows with the tree. The
      // position only means the same node in copyRef when the copy has the same shape and kinds.
      EntityList nodes = new EntityList(8, 8);
      collectNodes(root, type, subtype, nodes);
      return nodes.indexOf(target);
   }

   /** The node at a position found by findRef, in a copy of the tree; null for -1. */
   public static SceneNode copyRef(SceneNode root, int ref, int type, int subtype) {
      if (ref < 0) {
         return null;
      }
      EntityList nodes = new EntityList(8, 8);
      collectNodes(root, type, subtype, nodes);
      // A ref past the end, when the copy has fewer matches, gives null rather than an exception.
      return ref < nodes.size() ? (SceneNode) nodes.get(ref) : null;
   }

   /** Adds every node of the kind below node to out. */
   public static void collectNodes(SceneNode node, int type, int subtype, EntityList out) {
      // node itself is never added. Matches come in preorder, and every child's subtree is
      // searched whether or not the child matched.
      int count = node.getChildCount();
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            if (isKind(child, type, subtype)) {
               out.add(child);
            }
            collectNodes(child, type, subtype, out);
         }
      }
   }

   /** Adds every node below root to out. */
   public static void collectAll(SceneNode root, EntityList out) {
      collectNodes(root, ANY, ANY, out);
   }

   /**
    * Adds to out the nodes below node whose flag word group holds every bit of mask; the search
    * does not go below a node that lacks them unless depth is non-zero.
    */
   public static void collect(SceneNode node, int group, int mask, int depth, EntityList out) {
      int count = node.getChildCount();
      for (int i = 0, seen = 0; seen < count; i++) {
         SceneNode child = node.getChildAt(i);
         if (child != null) {
            seen++;
            // With depth 0, a child without the flags ends its branch, so flagged nodes under an
            // unflagged parent are not found. Any non-zero depth searches the whole subtree. depth
            // is passed down unchanged and does not count levels.
            boolean match = child.hasFlags(group, mask);
            if (match) {
               out.add(child);
            }
            if (match || depth != 0) {
               collect(child, group, mask, depth, out);
            }
         }
      }
   }

   /** Keeps in the list only the nodes whose flag word 0 holds every bit of mask. */
   public static void collectFlagged(EntityList list, int mask) {
      // Runs from the end so that removeAt never shifts entries still to be checked; entries that
      // are not SceneNodes are removed too.
      for (int i = list.size() - 1; i >= 0; i--) {
         Object o = list.get(i);
         if (!(o instanceof SceneNode) || !((SceneNode) o).hasFlags(mask)) {
            list.removeAt(i);
         }
      }
   }

   /** Picks the nodes of the group from offset on with the ray (shape) into the buffer. */
   public static void traverse(Shape shape, EntityList group, FilteredBuffer buffer, int offset) {
      // The shape must be a Ray3D or the cast throws. Null entries are skipped, and an offset at
      // or past the size renders nothing.
      Ray3D ray = (Ray3D) shape;
      int count = group.size();
      for (int i = offset; i < count; i++) {
         SceneNode node = (SceneNode) group.get(i);
         if (node != null) {
            node.render(ray, buffer);
         }
      }
   }

   // ---- relations ----

   public static boolean isDescendantOf(SceneNode node, SceneNode ancestor) {
      // Starts at the parent, so a node is not its own descendant.
      for (SceneNode n = node.getParent3(); n != null; n = n.getParent3()) {
         if (n == ancestor) {
            return true;
         }
      }
      return false;
   }

   /**
    * How a stands to b: 1 when b is a or one of its ancestors, 2 when a is an ancestor of b, 4
    * when they only share an ancestor, which goes to commonRootOut[0]; 0 when they are in
    * different trees.
    */
   public static int relationFlags(SceneNode a, SceneNode b, SceneNode[] commonRootOut) {
      // Order matters: equality and b being above a are checked first, so 1 wins whenever it
      // applies.
      if (a == b || isDescendantOf(a, b)) {
         return 1;
      }
      if (isDescendantOf(b, a)) {
         return 2;
      }
      // Ancestors of a are tried nearest first, so the root written out is the nearest shared
      // ancestor. For siblings a and b under p, the result is 4 with p in commonRootOut[0]. The
      // array is written only in this case and needs length 1 or more.
      for (SceneNode n = a.getParent3(); n != null; n = n.getParent3()) {
         if (isDescendantOf(b, n)) {
            commonRootOut[0] = n;
            return 4;
         }
      }
      return 0;
   }

   /**
    * Grows bounds by the boxes of the first count nodes that are set, each moved by its node's
    * matrix (the children's box in their parent's space). True when one of them had a box.
    */
   public static boolean intersectsAny(BoundingBox bounds, SceneNode[] nodes, int count) {
      boolean any = false;
      // seen counts present nodes, so count means the first count non-null entries. The i <
      // nodes.length test ends the loop at the array's end when fewer are present.
      for (int i = 0, seen = 0; seen < count && i < nodes.length; i++) {
         SceneNode node = nodes[i];
         if (node != null) {
            seen++;
            BoundingBox box = node.getShape();
            // A box whose minX is greater than its maxX counts as empty and adds nothing.
            if (box != null && box.minX <= box.maxX) {
               if (node.getMatrix() == null) {
                  bounds.includeBox(box);
               } else {
                  bounds.transformInto(box, node.getMatrix());
               }
               any = true;
            }
         }
      }
      return any;
   }

   /** The top of the chain of input nodes that node belongs to, or node itself. */
   public static SceneNode ownerOf(SceneNode node) {
      SceneNode owner = node;
      // Climbs while the parent is a ui.scene2.SceneNode and keeps the last one found; a node
      // whose parent is not one returns itself.
      for (SceneNode n = node.getParent3(); n instanceof ui.scene2.SceneNode; n = n.getParent3()) {
         owner = n;
      }
      return owner;
   }

   /** True when view cannot hand scene a finish now: the scene is hidden. */
   public static boolean isBlocked(SceneNode scene, SceneNode view) {
      return !scene.isVisible();
   }

   // ---- making and releasing ----

   /** A copy of the template, ready to use when prepare is set. */
   public static SceneNode instantiate(SceneNode template, GameContext context, boolean prepare) {
      // The copy comes from the node's copy method, so each subclass decides what it shares with
      // the template. initialize runs only when prepare is true.
      SceneNode node = (SceneNode) template.copy();
      if (prepare) {
         node.initialize();
      }
      return node;
   }

   /**
    * Marks every node of a freshly loaded list dirty, keeping what was read (initialize would
    * reset the transforms the file gave).
    */
   public static void prepare(EntityList list) {
      // Entries that are not SceneNodes are passed over.
      int count = list.size();
      for (int i = 0; i < count; i++) {
         Object o = list.get(i);
         if (o instanceof SceneNode) {
            ((SceneNode) o).markDirty();
         }
      }
   }

   public static void release(SceneNode node) {
      // Accepts null, so callers can release an optional node without checking first.
      if (node != null) {
         node.release();
      }
   }

   /**
    * Moves node so that its bounds' anchor point (fractions of the bounds) lies at position; with
    * no bounds its origin goes there.
    */
   public static void place(SceneNode node, Vector3 position, Vector3 anchor, Vector3 unused) {
      BoundingBox box = node.getShape();
      float x = position.x, y = position.y, z = position.z;
      if (box != null && anchor != null) {
         // The anchor point of the box is taken off the target position. With minX 0, extentX 10,
         // anchor 0.5 and position 20, x becomes 20 - (0 + 5) = 15, which puts the box centre at
         // 20. With no box or no anchor, the origin goes to position.
         x -= box.minX + anchor.x * box.extentX();
         y -= box.minY + anchor.y * box.extentY();
         z -= box.minZ + anchor.z * box.extentZ();
      }
      // The translation is written into the node's prepared matrix, then markDirty flags the move
      // so it bubbles to the root.
      node.prepareMatrix().setTranslation(x, y, z);
      node.markDirty();
   }
}
