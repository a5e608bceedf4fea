/*
 * Keeps one node of a 3D scene tree: a slotted child list that may hold empty slots, a local and a
 * world Transform, a StyledNode shape with its bounds, and optional effect, animation,
 * attachments, clip targets and a ui.scene2.SceneNode controller whose tree is kept parallel to
 * this one. Child changes go through insertChild and removeChildAtOrdered, which call
 * assignParent; that relinks controllers through updateControllerLink and propagateController,
 * while flags set through DirtyFlags mark what applyTransform, updateActive and computeDepth must
 * revisit. render measures a ray against the shape, paints children back to front, then effects,
 * and setShape(BoundingBox) pushes bounds down the tree before storing the node's own. Transforms
 * between two nodes come from accumulateTransform walking parent chains, joined in
 * computeTransformTo at a common ancestor. The static sharedRoot, tmpBounds and tmpVector are
 * scratch objects shared by every instance and overwritten by each call that uses them.
 */
package app.scene3;

import anim.Animation;
import app.collection.ArrayFactory;
import app.collection.EntityList;
import app.core.Effect;
import ui.scene2.Interactor;
import app.core.Layoutable;
import app.core.ValueSetter;
import app.event.GameEvent;
import app.focus.FocusEvent;
import app.focus.FocusListener;
import app.geom.Matrix4;
import app.geom.MatrixStack;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Ray3D;
import app.geometry.Rectangle;
import app.geometry.Shape;
import app.geometry.Shape2D;
import app.geometry.SpatialQueryNode;
import app.graphics.ContentHolder;
import app.graphics.NodeRenderer;
import app.math.MathUtil;
import app.relation.NodeRelation;
import app.render2.RenderUtil;
import app.render2.Renderable;
import app.render2.StyledNode;
import app.touch.TouchEvent;
import app.touch.Touchable;
import app.touch.TouchableList;
import app.tree.Walker;
import app.ui.node.Node;
import app.util.CopyUtil;
import app.util.Filter;
import app.util.FilteredBuffer;
import app.util.Initializable;
import app.util.InitializableUtil;
import app.util.NotifierUtil;
import app.util.Releasable;
import app.vecmath.Vector3;
import input.EventSink;
import ui.scene2.OverlayNode;

public class SceneNode extends Node implements Releasable, EventSink, TouchEvent, Layoutable, Renderable, Initializable, Container {
   /**
    * One-slot out parameter that DirtyFlags.relationFlags fills with the common ancestor for
    * computeTransformTo; being static, its content is only valid until the next call.
    */
   private static SceneNode[] sharedRoot = new SceneNode[1];
   /**
    * Filter handed to the spatial query in renderEffects; shared by all nodes.
    */
   private static final Filter tmpBounds = new Filter();
   /**
    * Scratch vector reused by computeWorldTransform and renderEffects; any value left in it is
    * overwritten by the next call.
    */
   private static final Vector3 tmpVector = new Vector3();
   /**
    * Result of the last computeDepth call.
    */
   protected int cachedDepth;
   /**
    * Read by computeWorldTransform: 2 orients from the translation, 1 along the negated third
    * axis, anything else along the third axis.
    */
   private short renderMode;
   private int pendingId = Integer.MIN_VALUE;
   /**
    * Kept within 0..255 by setAlpha.
    */
   private short alpha = 255;
   /**
    * Depth value changed only through setDepth, which a clip target may veto; onValue skips
    * attachment notification while it equals 1.
    */
   int layer = -1;
   /**
    * Start time: zeroed by setDepth, advanced by the delta in onStatusChanged, and passed as depth
    * to computeDepth for children carrying flag 1.
    */
   private int stamp;
   /**
    * Null, a single Touchable, or a TouchableList once a second target has been added; every
    * accessor checks which form it holds.
    */
   private Touchable clipTarget;
   /**
    * Parent in this scene tree, written only by assignParent so controller links stay in step with
    * it.
    */
   protected SceneNode parent3;
   protected Effect effect;
   /**
    * Local transform; may stay null until prepareMatrix creates one.
    */
   Transform matrix;
   /**
    * May be the very same object as matrix; the copy constructor keeps that sharing in the copy.
    */
   protected Transform worldMatrix;
   private SceneNode proxy;
   protected StyledNode shape;
   /**
    * Sparse list: size() counts filled slots while limit() bounds the slot range, so every loop
    * below stops after size() non-null entries instead of at limit().
    */
   protected EntityList children;
   /**
    * Counterpart in the ui.scene2 tree; setInner points it back at this node.
    */
   ui.scene2.SceneNode controller;
   private Animation animation;
   /**
    * Entries are cast to TimedBehavior when copying; they are notified in onValue and initialized
    * in initialize.
    */
   private EntityList attachments;

   /**
    * Deep-copies effect, matrix, shape, children, controller, animation and attachments, but
    * starts with no parent and no clip targets, and shares proxy with the source.
    */
   public SceneNode(SceneNode source) {
      super(source);
      this.layer = source.layer;
      this.stamp = source.stamp;
      this.clipTarget = null;
      this.parent3 = null;
      this.pendingId = source.pendingId;
      this.effect = (Effect)CopyUtil.copyOrNull(source.effect);
      Transform matrixCopy = (Transform)CopyUtil.copyOrNull(source.matrix);
      this.matrix = matrixCopy;
      // If the source's world matrix is its local matrix, the copy reuses matrixCopy, so the two
      // stay one object here too.
      this.worldMatrix = source.worldMatrix != source.matrix ? (Transform)CopyUtil.copyOrNull(source.worldMatrix) : matrixCopy;
      this.proxy = source.proxy;
      this.shape = (StyledNode)CopyUtil.copyOrNull(source.shape);
      if (source.children != null) {
         int count = source.children.size();
         this.children = (EntityList)source.children.copy();
         // Compaction moves filled slots to the front, so the seen-th filled source slot maps to
         // slot seen; e.g. source slots [A, null, B] become [A, B] and the copies of A and B land
         // in slots 0 and 1.
         this.children.compact();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])source.children.toArray();
            int seen = 0;
            int index = 0;

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (this.kind() == 10) {
                     // only overlay children are carried over, appended at the end
                     if (child instanceof OverlayNode) {
                        child = (SceneNode)child.copy();
                        // notify is false, so building the copy does not mark this half-built node
                        // dirty.
                        child.assignParent(this, false);
                        this.children.replace(child, this.children.size());
                     }
                  } else {
                     child = (SceneNode)child.copy();
                     child.assignParent(this, false);
                     // Overwrites the compacted slot that still refers to the source's child with
                     // its copy.
                     this.children.replace(child, seen);
                  }

                  ++seen;
               }

               ++index;
            }
         }
      }

      ui.scene2.SceneNode controllerCopy = (ui.scene2.SceneNode)CopyUtil.copyOrNull(source.controller);
      this.controller = controllerCopy;
      if (controllerCopy != null) {
         // Points the copied controller at this copy rather than the source node.
         controllerCopy.setInner(this);
      }

      if (source.animation == null) {
         this.animation = null;
      } else {
         this.animation = (Animation)source.animation.copy();
         // The copied animation is bound to this node, not the source.
         this.animation.attach(this);
      }

      this.attachments = EntityList.copyOf(source.attachments);
      if (this.attachments != null) {
         int limit = this.attachments.limit();

         // Each copied attachment is retargeted at this copy.
         for(int i = 0; i < limit; ++i) {
            ((TimedBehavior)this.attachments.get(i)).setTarget(this);
         }
      }

   }

   public SceneNode(Stage stage, int type) {
      this(stage, type, 0);
   }

   /**
    * New nodes start visible (flag 1024); renderers also get flag 2048.
    */
   public SceneNode(Stage stage, int type, int options) {
      super(stage, type, options);
      this.setFlag(1024);
      if (this instanceof NodeRenderer) {
         this.setFlag(2048);
      }

   }

   // Replaces the first child whose relation to the node matches, otherwise appends it.
   private int placeChild(SceneNode node, boolean strict) {
      // wanted is the relation code to match: 2 when strict, 1 otherwise. With no match the node
      // goes in at index count, the number of filled slots, and that index is returned.
      SceneNode[] nodes = (SceneNode[])this.children.toArray();
      int wanted = strict ? 2 : 1;
      int count = this.children.size();

      int index;
      for(index = 0; index < count && NodeRelation.relate(nodes[index], node) != wanted; ++index) {
      }

      if (index == count) {
         this.insertChild(count, node);
      } else {
         this.replaceChildAt(index, node);
      }

      return index;
   }

   private final void paintChildren(Ray3D ray, FilteredBuffer buffer) {
      paintList(this.children, ray, buffer, true);
   }

   // Walks the list back to front when reversed is set.
   public static void paintList(EntityList list, Ray3D ray, FilteredBuffer buffer, boolean reversed) {
      if (list != null) {
         int count = list.size();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])list.toArray();
            int index = reversed ? list.limit() - 1 : 0;
            int step = reversed ? -1 : 1;
            int seen = 0;

            while(seen < count) {
               SceneNode node = nodes[index];
               if (node != null) {
                  if (node.shape != null && node.hasFlag(1024)) {
                     RenderUtil.renderChild(node, node.worldMatrix, ray, buffer);
                  }

                  ++seen;
               }

               index += step;
            }
         }

      }
   }

   protected static StyledNode createDefaultShape() {
      return new StyledNode();
   }

   /**
    * Every entry up to limit() is released unless it carries flag 4.
    */
   public static void destroyAll(EntityList list) {
      int limit = list.limit();

      for(int i = 0; i < limit; ++i) {
         SceneNode node = (SceneNode)list.get(i);
         if (!node.hasFlag(4)) {
            node.release();
         }
      }

   }

   /**
    * Builds result from the top of the chain down: recursion first reaches the node whose parent
    * is null or stopAt, which starts result from its own matrix or resets it when that matrix is
    * missing or identity, then each node below applies its local matrix in turn. For a chain R, P,
    * N with stopAt R, P starts result from P.matrix and N then applies N.matrix.
    */
   private void accumulateTransform(SceneNode stopAt, Transform result) {
      Transform local = this.matrix;
      SceneNode parent = this.parent3;
      if (parent != null && parent != stopAt) {
         parent.accumulateTransform(stopAt, result);
         if (local != null && !local.isIdentity()) {
            result.applyAnimation(0, local);
         }
      } else if (local != null && !local.isIdentity()) {
         result.applyTransform(local);
      } else {
         result.reset();
      }

   }

   /**
    * Nearest controller on this node or any ancestor, or null.
    */
   private ui.scene2.SceneNode findController() {
      ui.scene2.SceneNode found = this.controller;
      if (found == null) {
         SceneNode parent = this.parent3;
         if (parent != null) {
            found = parent.findController();
         }
      }

      return found;
   }

   /**
    * Growth amount for initChildList: 0 when not growable, else size, or 4 when size is 0 or less;
    * e.g. (6, true) gives 6 and (0, true) gives 4.
    */
   static int initialCapacity(int size, boolean growable) {
      if (!growable) {
         return 0;
      } else {
         return size > 0 ? size : 4;
      }
   }

   /**
    * Descends only through children without their own controller; at the first child with one,
    * attach adds that controller under target if it has no parent, and detach removes it if it has
    * one. Deeper controllers are reached through that controller's own tree.
    */
   private void propagateController(ui.scene2.SceneNode target, boolean attach) {
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.toArray();
            int seen = 0;
            int index = 0;

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  ui.scene2.SceneNode childController = child.controller;
                  if (childController == null) {
                     child.propagateController(target, attach);
                  } else {
                     SceneNode controllerParent = childController.parent3;
                     if (attach) {
                        if (controllerParent == null) {
                           target.addChild2(childController);
                        }
                     } else if (controllerParent != null) {
                        target.removeChild(childController);
                     }
                  }

                  ++seen;
               }

               ++index;
            }
         }
      }

   }

   private void assignParent(SceneNode newParent, boolean notify) {
      // Overlay nodes (kind 10) skip controller relinking entirely.
      boolean overlay = this.kind() == 10;
      // Unlinking must run before parent3 changes, because updateControllerLink finds the
      // inherited controller through the current parent3.
      if (this.parent3 != null) {
         if (!overlay) {
            if (this.controller != null && this.controller.isDirty2()) {
               // A dirty controller pushes flag 2 upward before it leaves the old parent's
               // controller tree.
               this.controller.propagateUpFlags(2);
            }

            this.updateControllerLink(false, (SceneNode)null);
         }

         // notify marks both the old and the new parent dirty; the copy constructor passes false.
         if (notify) {
            this.parent3.markDirty();
         }
      }

      this.parent3 = newParent;
      if (newParent != null) {
         if (!overlay) {
            this.updateControllerLink(true, (SceneNode)null);
         }

         if (notify) {
            this.parent3.markDirty();
         }
      }

   }

   /**
    * With no own controller, descendants' controllers move to or from the inherited one. With
    * both, detach removes own from inherited and, when parent is given, also detaches descendants
    * from own; attach adds own under inherited and, only when parent is given, moves descendants
    * from inherited to own. With own but no inherited, descendants attach to or detach from own.
    */
   private void updateControllerLink(boolean attach, SceneNode parent) {
      ui.scene2.SceneNode own = this.controller;
      ui.scene2.SceneNode inherited = this.parent3 == null ? null : this.parent3.findController();
      if (own == null) {
         if (inherited != null) {
            this.propagateController(inherited, attach);
         }
      } else {
         if (inherited != null) {
            if (!attach) {
               inherited.removeChild(own);
               if (parent != null) {
                  this.propagateController(own, false);
               }

               return;
            }

            inherited.addChild2(own);
            if (parent == null) {
               return;
            }

            this.propagateController(inherited, false);
            attach = true;
         }

         this.propagateController(own, attach);
      }

   }

   /**
    * Children with masked flag 1 are given their current bounds again through setShape; others
    * with masked flag 2 go through reset, which comes back here for their own children, so the
    * refresh descends the tree.
    */
   private void refreshChildren() {
      this.applyFlags(2, 2);
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.toArray();
            int seen = 0;
            int index = 0;

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.hasMaskedFlags(2, 1)) {
                     child.setShape(child.shape.getShape());
                  } else if (child.hasMaskedFlags(2, 2)) {
                     child.reset();
                  }

                  ++seen;
               }

               ++index;
            }
         }

      }
   }

   /**
    * A negative distance or Float.MAX_VALUE from measure means no hit, and then nothing is
    * painted. Children are skipped when masked flags 1536 hold, and effects run only when the
    * buffer accepts this node.
    */
   @Override
   public void render(Ray3D ray, FilteredBuffer buffer) {
      StyledNode currentShape = this.shape;
      if (currentShape != null) {
         float distance = currentShape.measure(ray);
         if (distance >= 0.0F && distance != Float.MAX_VALUE) {
            if (!this.hasMaskedFlags(2, 1536)) {
               this.paintChildren(ray, buffer);
            }

            if (buffer.accepts(this)) {
               this.renderEffects(ray, distance, buffer);
            }

         }
      }
   }

   /** Reads this node's own properties from a level entity's; a plain node has none. */
   public void registerBuffer(props.PropertyHolder source) {
   }

   /** Writes this node's own properties to a level entity's; a plain node has none. */
   public void writeBuffer(props.PropertyHolder sink) {
   }

   /** Applies the property values of a build spec to this node. */
   public void registerBuffer(app.attribute.AttributeArray buffer) {
      // Properties are applied in buffer order; applyValue's result is dropped, so properties no
      // branch handles are ignored.
      int count = buffer.size();
      for (int i = 0; i < count; ++i) {
         this.applyValue(buffer.getProperty(i), buffer.getValues(i));
      }
   }

   public final Transform getWorldMatrix() {
      return this.worldMatrix;
   }

   public void onPrepare() {
   }

   /**
    * initial and growth go to the EntityList together with the factory from createChildList; a
    * positive reserve pre-reserves that many slots.
    */
   public void initChildList(int reserve, int initial, int growth) {
      this.children = new EntityList(initial, growth, this.createChildList());
      if (reserve > 0) {
         this.children.reserve(reserve);
      }

   }

   /**
    * Returns the slot used, or -1 when there is no child list or no slot. With flag 32768 the
    * child is placed by relation; otherwise the first empty slot is reused, then the limit is
    * grown if capacity allows, then a free entry at the limit is used.
    */
   public final int addChild2(SceneNode child) {
      int index = -1;
      if (this.children != null) {
         if (this.hasFlag(32768)) {
            index = this.placeChild(child, true);
         } else {
            index = this.children.indexOf((Object)null, 0);
            if (index == -1) {
               int limit = this.children.limit();
               if (this.children.capacity() > limit) {
                  this.children.reserve(limit + 1);
                  index = limit;
               } else if (this.children.freeCount() > 0) {
                  index = this.children.limit();
               }
            }

            if (index != -1) {
               this.insertChild(index, child);
            }
         }
      }

      return index;
   }

   /**
    * size serves both as reserve and initial size; e.g. (0, true) gives reserve 0, initial 0 and
    * growth 4.
    */
   public void setLayer(int size, boolean growable) {
      this.initChildList(size, size, initialCapacity(size, growable));
   }

   /**
    * The slot is emptied before insertChild runs, so insertChild's replace finds nothing there and
    * returns null.
    */
   public final int replaceChildAt(int index, SceneNode child) {
      this.children.clearAt((Object)null, index);
      this.insertChild(index, child);
      return index;
   }

   public void onChildrenChanged(EntityList list, int index) {
   }

   @Override
   public final boolean isVisible() {
      return this.hasFlag(1024);
   }

   /**
    * Duplicates are not checked here; addClipTargetIfAbsent checks first. An Interactor target
    * sets flag 512, which removeClipTarget clears.
    */
   public final void addClipTarget(Touchable target) {
      Touchable current = this.clipTarget;
      Object list;
      if (current == null) {
         this.clipTarget = target;
      } else {
         // a second target turns the single reference into a list
         if (!(current instanceof TouchableList)) {
            list = new TouchableList(4, 8);
            ((TouchableList)list).add((Object)this.clipTarget);
            this.clipTarget = (Touchable)list;
         } else {
            list = (TouchableList)current;
         }

         ((TouchableList)list).add((Object)target);
      }

      if (target instanceof Interactor) {
         this.setFlag(512);
      }

   }

   /**
    * prepareMatrix guarantees a matrix, whose child 1 serves as scratch for the transform from
    * reference, or the world matrix when reference is null. Only the third axis is read from that
    * scratch, and it is negated in mode 1; mode 2 uses only the translation.
    */
   public void computeWorldTransform(SceneNode reference) {
      Transform target = this.prepareMatrix();
      Transform local = target.getChild(1);
      target.clearArray();
      if (reference == null) {
         local.applyTransform(this.getWorldMatrix());
      } else {
         reference.computeTransformTo(this, local);
      }

      if (this.renderMode == 2) {
         Vector3 translation = tmpVector;
         local.getTranslationVec(translation);
         target.setThreeVecs(Vector3.ZERO, translation, Vector3.UNIT_Y);
      } else {
         Matrix4 localMatrix = (Matrix4)local;
         Vector3 axis = tmpVector;
         localMatrix.getAxes((Vector3)null, (Vector3)null, axis, 0, false);
         if (this.renderMode == 1) {
            axis.negate();
         }

         target.setTwoVecs(axis, Vector3.UNIT_Y);
      }

      // Same flag that computeBounds and computeRelativeTransform set after using child 1 of the
      // matrix.
      target.setFlag(1);
   }

   public void renderEffects(Ray3D ray, float distance, FilteredBuffer buffer) {
      // Masked flag 256 offsets along +Z by the pick distance. Masked flag 512 requires this node
      // to be a ContentHolder. Its content is queried into a hit list of its own (a content may
      // hold such nodes, as a listed polygon its vertices) and, only when something was hit,
      // offset against the ray direction by the first stored value.
      if (this.hasMaskedFlags(2, 256)) {
         RenderUtil.renderWithOffset(this, Vector3.UNIT_Z, distance, buffer, 0);
      } else if (this.hasMaskedFlags(2, 512)) {
         SceneNode content = ((ContentHolder)this).getChild();
         // Each call builds a fresh hit list, so hits from earlier calls never count.
         EntityList hits = new EntityList(8, 16);
         SpatialQueryNode query = new SpatialQueryNode();
         query.init(hits, tmpBounds);
         RenderUtil.renderChild(content, content.getWorldMatrix(), ray, query);
         if (hits.limit() > 0) {
            Vector3 direction = tmpVector;
            direction.set(-ray.dirX, -ray.dirY, -ray.dirZ);
            RenderUtil.renderWithOffset(this, direction, query.getTable().get(0, 0), buffer, 0);
         }
      }

   }

   /**
    * The base filter yields null, so with masked flag 4 setShape ends up with null bounds unless a
    * subclass overrides this.
    */
   protected BoundingBox applyFilter(BoundingBox bounds, BoundingBox result) {
      return null;
   }

   /**
    * Missing or zero bounds give 0. Two-dimensional probes are measured against a pooled Rectangle
    * made from the box, and the pool is cleared right after.
    */
   public float pickDistance(Shape probe, Vector3 hitPoint) {
      BoundingBox bounds = this.getShape();
      float distance;
      if (bounds != null && !bounds.isZero()) {
         if (probe instanceof Shape2D) {
            distance = Rectangle.fromBox(bounds).distanceTo(probe, hitPoint);
            Rectangle.clearPool();
         } else {
            distance = bounds.distanceTo(probe, hitPoint);
         }
      } else {
         distance = 0.0F;
      }

      return distance;
   }

   public final boolean containsChild(SceneNode child) {
      return this.children == null ? false : this.children.indexOf(child, 0) != -1;
   }

   public boolean needsLayout() {
      return this.hasMaskedFlags(2, 16384);
   }

   public boolean acceptsChild(SceneNode child) {
      return false;
   }

   public ui.scene2.SceneNode getController() {
      return this.getControllerOrCreate(0);
   }

   public boolean isFocusable() {
      return this.hasFlag(131072);
   }

   /**
    * The controller is made by the stage's factory with type 10 and the given variant, then linked
    * through setController so the controller trees are updated.
    */
   public ui.scene2.SceneNode getControllerOrCreate(int variant) {
      if (this.controller == null) {
         ui.scene2.SceneNode created = (ui.scene2.SceneNode)this.getParent().createObject(10, variant);
         this.setController(created);
      }

      return this.controller;
   }

   public boolean isDirty() {
      return this.hasFlag(4096);
   }

   @Override
   public boolean applyValue(int property, float[] values) {
      // Matrix properties are tried first; when ValueSetter handles one, the node is invalidated
      // and its parent marked dirty. Property 15 shows the node at 0.5 or more, and 19 scales to
      // alpha with truncation, so 0.5 gives 127. Any other property returns false.
      boolean handled = this.matrix == null ? false : ValueSetter.apply(this.matrix, property, values);
      if (handled) {
         this.invalidate();
         if (this.parent3 != null) {
            this.parent3.markDirty();
         }
      } else if (property == 15) {
         this.setVisible(values[0] >= 0.5F);
         handled = true;
      } else {
         if (property != 19) {
            return handled;
         }

         this.setAlpha((int)(values[0] * 255.0F));
         handled = true;
      }

      return handled;
   }

   public ui.scene2.SceneNode createController() {
      return null;
   }

   public final boolean hasMask(Touchable target) {
      // Membership is by the list's contains when there are several targets, otherwise by
      // reference equality with the single one.
      return this.clipTarget instanceof TouchableList ? ((TouchableList)this.clipTarget).contains(target) : target == this.clipTarget;
   }

   public Object getUserData() {
      return null;
   }

   protected void applyBounds(BoundingBox bounds) {
   }

   protected boolean hasEffect() {
      return this.effect != null;
   }

   protected int queryEffectDepth(int depth) {
      // Integer.MAX_VALUE without an effect, so that value never wins the minimum taken in
      // computeDepth.
      return this.effect != null ? this.effect.depthFor(this, depth) : Integer.MAX_VALUE;
   }

   @Override
   public Object copy() {
      return new SceneNode(this);
   }

   protected void onLayerChanged(int oldLayer, int newLayer) {
   }

   /**
    * Releases filled slots from the last one down; release of a child may detach it from this
    * node.
    */
   public final void destroyChildren() {
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.toArray();
            int seen = 0;
            int index = this.children.limit() - 1;

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  child.release();
                  ++seen;
               }

               --index;
            }
         }

      }
   }

   public void onChildAttached(SceneNode child) {
      // Sets flag 4096, the one isDirty reports and onStatusChanged loops on.
      this.setFlag(4096);
   }

   public void createBuffer(int size) {
      // size is not used; the current layer is reapplied through setDepth, which resets stamp and
      // clears flag 4096 if the clip target allows it.
      this.setDepth(this.layer);
   }

   public final void addClipTargetIfAbsent(Touchable target) {
      if (!this.hasMask(target)) {
         this.addClipTarget(target);
      }

   }

   /**
    * With flag 16 removal shifts later children down, so index stays put; otherwise removal leaves
    * an empty slot and index moves on. Returns false if any removal returned null.
    */
   public boolean clearChildren() {
      boolean allRemoved = true;
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            int seen = 0;
            int index = 0;
            SceneNode[] nodes = (SceneNode[])this.children.toArray();
            boolean ordered = this.hasFlagSet(16);

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (this.removeChildAt(index) == null) {
                     allRemoved = false;
                  }

                  ++seen;
               }

               // ordered removal shifts the remaining children down
               if (!ordered) {
                  ++index;
               }
            }
         }
      }

      return allRemoved;
   }

   public boolean hitTestChildren(BoundingBox bounds) {
      if (this.children == null) {
         return false;
      } else {
         SceneNode[] nodes = (SceneNode[])this.children.toArray();
         return DirtyFlags.intersectsAny(bounds, nodes, this.children.size());
      }
   }

   public final SceneNode removeChildAt(int index) {
      return this.removeChildAtOrdered(index, this.hasFlagSet(16));
   }

   public SceneNode removeChildAtOrdered(int index, boolean ordered) {
      // Ordered removal closes the gap; unordered removal leaves a null slot in place, keeping
      // other children's indices stable.
      SceneNode removed = (SceneNode)(ordered ? this.children.removeAt(index) : this.children.replace((Object)null, index));
      if (removed != null) {
         // The removed child is detached with notify, so this node is marked dirty.
         removed.assignParent((SceneNode)null, true);
         if (this.children.size() == 0) {
            // Flag 32 is set by insertChild and cleared once no filled slot remains.
            this.clearFlag(32);
         }

         DirtyFlags.setFlags(this, 0, 256);
      }

      return removed;
   }

   public final Effect getEffect() {
      return this.effect;
   }

   public final SceneNode removeChild(SceneNode child) {
      // null when child is not in the list.
      int index = this.children.indexOf(child, 0);
      return index == -1 ? null : this.removeChildAt(index);
   }

   @Override
   public void addChild(SceneNode child) {
      this.addChild2(child);
   }

   public final BoundingBox computeBounds(SceneNode reference, BoundingBox bounds, BoundingBox result) {
      // Child 1 of the matrix is scratch for the transform, so a matrix must exist; flag 1 is set
      // on the matrix afterwards, as in computeRelativeTransform.
      Transform transform = this.getMatrix();
      BoundingBox computed = this.computeWorldBounds(reference, bounds, result, transform.getChild(1));
      transform.setFlag(1);
      return computed;
   }

   public void refreshBounds() {
      this.clearChildren();
   }

   /**
    * The box center is mapped as a point (type 1) and the three extents as directions (type 0);
    * each half size is the largest absolute component along that axis, halved, so extents act as
    * full widths. E.g. extents (2, 4, 6) under an x-scale of 2 give axisX (4, 0, 0) and half sizes
    * 2, 2 and 3. Whether computeTransformTo found a relation is not checked.
    */
   public BoundingBox computeWorldBounds(SceneNode reference, BoundingBox bounds, BoundingBox result, Transform transform) {
      this.computeTransformTo(reference, transform);
      if (bounds == null) {
         bounds = this.getShape();
      }

      Vector3 center = Vector3.obtain();
      Vector3 axisX = Vector3.obtain();
      Vector3 axisY = Vector3.obtain();
      Vector3 axisZ = Vector3.obtain();
      bounds.getCenter(center);
      axisX.set(bounds.extentX(), 0.0F, 0.0F);
      axisY.set(0.0F, bounds.extentY(), 0.0F);
      axisZ.set(0.0F, 0.0F, bounds.extentZ());
      transform.getTranslation(center, 1);
      transform.getTranslation(axisX, 0);
      transform.getTranslation(axisY, 0);
      transform.getTranslation(axisZ, 0);
      float halfX = MathUtil.absoluteMax(axisX.x, axisY.x, axisZ.x) / 2.0F;
      float halfY = MathUtil.absoluteMax(axisX.y, axisY.y, axisZ.y) / 2.0F;
      float halfZ = MathUtil.absoluteMax(axisX.z, axisY.z, axisZ.z) / 2.0F;
      if (result == null) {
         result = new BoundingBox();
      }

      result.setBounds(center.x - halfX, center.y - halfY, center.z - halfZ, center.x + halfX, center.y + halfY, center.z + halfZ);
      // Returns the four vectors obtained above; the count must match the obtain calls.
      Vector3.release(4);
      return result;
   }

   public void removeClipTarget(Touchable target) {
      // A list stays a list even when one entry remains.
      if (this.clipTarget == target) {
         this.clipTarget = null;
      } else if (this.clipTarget instanceof TouchableList) {
         ((TouchableList)this.clipTarget).remove((Object)target);
      }

      if (target instanceof Interactor) {
         this.clearFlag(512);
      }

   }

   public final StyledNode getShape2() {
      return this.shape;
   }

   public void removeAllClipTargets() {
      // Only Interactor targets are removed; walking from the end keeps the indices still to be
      // visited valid.
      for(int i = this.getClipCount() - 1; i >= 0; --i) {
         Touchable target = this.getClipAt(i);
         if (target instanceof Interactor) {
            this.removeClipTarget(target);
         }
      }

   }

   protected ArrayFactory createChildList() {
      return NodeFactory.getInstance();
   }

   /**
    * A null newChild removes the old one. With flag 32768, more than one child and a change of
    * relation, the old child is removed with shifting and the new one placed by relation;
    * otherwise it takes the old slot, and insertChild detaches the old child.
    */
   public final void replaceChild(SceneNode oldChild, SceneNode newChild) {
      int index = this.indexOfChild(oldChild);
      if (newChild == null) {
         this.removeChildAt(index);
      } else if (this.hasFlag(32768) && this.children.size() != 1 && !NodeRelation.sameRelation(oldChild, newChild)) {
         this.removeChildAtOrdered(index, true);
         this.placeChild(newChild, true);
      } else {
         this.insertChild(index, newChild);
      }

   }

   @Override
   public void appendChild(SceneNode child) {
      this.addChild2(child);
   }

   public final SceneNode getChildAt(int index) {
      return this.children == null ? null : (SceneNode)this.children.get(index);
   }

   public void setShape(StyledNode newShape) {
      this.shape = newShape;
      // The controller's painter is updated only when that controller wraps this node.
      if (this.controller != null && this.controller.getInner() == this) {
         this.controller.addPainter(newShape);
      }

      this.markDirty();
   }

   public final void markDirty() {
      DirtyFlags.notifyDirty(this);
   }

   public final int indexOfChild(SceneNode child) {
      return this.children.indexOf(child, 0);
   }

   /**
    * A null child removes the slot instead. Past the limit the list is padded with empty slots,
    * e.g. limit 2 and index 5 add empty slots 2 to 4 and the child at 5. Returns the replaced
    * child, already detached, or null.
    */
   public SceneNode insertChild(int index, SceneNode child) {
      if (child == null) {
         return this.removeChildAt(index);
      } else {
         if (index > this.children.capacity()) {
            this.children.ensureSize(index + 1);
         }

         SceneNode previous = null;
         int limit = this.children.limit();
         if (index < limit) {
            previous = (SceneNode)this.children.replace(child, index);
            if (previous != null) {
               previous.assignParent((SceneNode)null, true);
            }
         } else {
            if (index > limit) {
               this.children.addEmpty(index - limit);
            }

            this.children.add(child);
         }

         child.assignParent(this, true);
         child.invalidate();
         DirtyFlags.setFlags(this, 0, 256);
         // A child carrying flags 24576 marks this node with 16384 as well.
         if (child.hasFlag(24576)) {
            DirtyFlags.setFlags(this, 0, 16384);
         }

         // Marks the list non-empty; removeChildAtOrdered clears it when the last child goes.
         this.setFlag(32);
         return previous;
      }
   }

   @Override
   public void release() {
      // Flag 262144 selects pooling over destruction.
      if (this.hasFlag(262144)) {
         // detach now and hand the node to the stage instead of destroying it
         SceneNode parent = this.parent3;
         if (parent != null) {
            parent.removeChild(this);
         }

         this.getScene().addToPool(this);
      } else {
         this.destroy();
      }

   }

   @Override
   public int childCount() {
      return this.getChildCount();
   }

   @Override
   public boolean acceptsEvent(GameEvent event) {
      if (this.hasFlag(1024)) {
         int type = event.type;
         boolean accepted = true;
         if (this.hasHandler(1, type, 1)) {
            return accepted;
         }
      }

      return false;
   }

   // Returns the child at the given position counting only non-empty slots.
   public SceneNode getNthChild(int position) {
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.toArray();
            int seen = 0;
            int index = 0;

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (seen == position) {
                     return child;
                  }

                  ++seen;
               }

               ++index;
            }
         }
      }

      return null;
   }

   /**
    * Fills consecutive slots from start; a null entry removes that slot's child.
    */
   public final void insertChildren(int start, SceneNode[] nodes) {
      for(int i = 0; i < nodes.length; ++i) {
         this.insertChild(start + i, nodes[i]);
      }

   }

   /**
    * Children go first, then this node leaves its parent, then the base teardown runs, and last
    * the controller is destroyed and dropped.
    */
   @Override
   public void destroy() {
      this.destroyChildren();
      if (this.parent3 != null) {
         this.parent3.removeChild(this);
      }

      super.destroy();
      if (this.controller != null) {
         this.controller.destroy();
         this.controller = null;
      }

   }

   public final EntityList getChildList() {
      return this.children;
   }

   public void setAlpha(int value) {
      // Out-of-range values are clamped: 300 becomes 255 and -5 becomes 0.
      this.alpha = (short)MathUtil.clampInt(value, 0, 255);
   }

   @Override
   public final void setShape(BoundingBox bounds) {
      // filtered ends up holding the final bounds used for this node's shape; pooled is a box from
      // the BoundingBox pool that is returned before the method ends.
      BoundingBox filtered = null;
      BoundingBox pooled;
      if (bounds != null) {
         int count;
         if (this.children == null) {
            count = 0;
         } else {
            count = this.children.size();
         }

         SceneNode[] nodes;
         int deferred;
         if (count > 0) {
            nodes = (SceneNode[])this.children.toArray();
            int seen = 0;
            deferred = 0;
            int index = 0;

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  // Children with masked flag 1 take the incoming bounds now unless flags 48 hold;
                  // among those, children with 16 are counted as waiting for this node's final
                  // bounds.
                  if (child.hasMaskedFlags(2, 1)) {
                     if (child.hasMaskedFlags(2, 48)) {
                        if (child.hasMaskedFlags(2, 16)) {
                           ++deferred;
                        }
                     } else {
                        child.setShape(bounds);
                     }
                  } else if (child.hasMaskedFlags(2, 2)) {
                     // A child carrying only masked flag 2 refreshes all of this node's children.
                     this.refreshChildren();
                  }

                  ++seen;
               }

               ++index;
            }
         } else {
            deferred = 0;
            nodes = null;
         }

         pooled = BoundingBox.obtain();
         // Masked flag 4 routes the bounds through applyFilter; masked flag 128 merges them with
         // the children's bounds via hitTestChildren.
         boolean filterBounds = this.hasMaskedFlags(2, 4);
         boolean mergeChildren = this.hasMaskedFlags(2, 128);
         if (filterBounds) {
            filtered = this.applyFilter(bounds, pooled);
         }

         // When only deferred children exist, merging is skipped and the filtered result is used
         // as it stands.
         if (mergeChildren) {
            if (count - deferred > 0) {
               this.applyBounds(filtered);
               if (filtered != null) {
                  if (filtered != pooled) {
                     pooled.copyFrom(filtered);
                     bounds = pooled;
                  } else {
                     bounds = filtered;
                  }

                  this.hitTestChildren(bounds);
               } else {
                  // Without filtered bounds the merge starts from an empty pooled box, which is
                  // used only if some child intersects it.
                  pooled.setEmpty();
                  if (this.hitTestChildren(pooled)) {
                     bounds = pooled;
                  } else {
                     bounds = filtered;
                  }
               }
            } else {
               bounds = filtered;
            }
         } else if (filtered != null || filterBounds) {
            bounds = filtered;
         }

         // children that wait for this node's bounds are updated last
         if (deferred > 0) {
            int seen = 0;
            int index = 0;

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.hasAnyMaskedFlag(2, 17)) {
                     child.setShape(bounds);
                  }

                  ++seen;
               }

               ++index;
            }
         }

         // With merging, applyBounds already ran before the merge, so it is not repeated here.
         if (bounds != null && !mergeChildren) {
            this.applyBounds(bounds);
         }

         filtered = bounds;
      } else {
         pooled = null;
      }

      // A node made with new, outside its stage's factory, gets the default shape here.
      if (this.shape == null) {
         this.setShape(createDefaultShape());
      }
      StyledNode currentShape = this.shape;
      // Null final bounds clear the shape's mask; otherwise the shape takes the bounds and any
      // animation is refit to them.
      if (filtered == null) {
         currentShape.setMask(0);
      } else {
         currentShape.replaceShape(filtered);
         if (this.animation != null) {
            this.updateAnimation();
         }
      }

      // pooled is non-null exactly when bounds were given, which is when a box was taken from the
      // pool.
      if (pooled != null) {
         BoundingBox.clearPool();
      }

      this.applyFlags(2, 1);
   }

   public final int getAlpha() {
      return this.alpha;
   }

   /**
    * The base implementation only forwards the visitor to each filled child slot, depth first.
    */
   public void propagateVisitor(GameObject visitor) {
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            int seen = 0;
            int index = 0;
            SceneNode[] nodes = (SceneNode[])this.children.toArray();

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  child.propagateVisitor(visitor);
                  ++seen;
               }

               ++index;
            }
         }

      }
   }

   public int indexOf(SceneNode child) {
      return this.indexOfChild(child);
   }

   @Override
   public void onValue(int value) {
      // The value reaches the base class and the controller, children carrying flag 1 except under
      // overlay nodes (kind 10), and attachments unless layer is 1.
      super.onValue(value);
      if (this.controller != null) {
         this.controller.onValue(value);
      }

      if (this.children != null && this.kind() != 10) {
         int count = this.children.size();
         if (count > 0) {
            int seen = 0;
            SceneNode[] nodes = (SceneNode[])this.children.toArray();

            for(int index = 0; seen < count && index < nodes.length; ++index) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.hasFlag(1)) {
                     child.onValue(value);
                  }

                  ++seen;
               }
            }
         }
      }

      if (this.layer != 1 && this.attachments != null) {
         NotifierUtil.notifyAll(this.attachments, value);
      }

   }

   /**
    * The topmost ancestor, or null when that node is not a GameObject.
    */
   public GameObject getRootScene() {
      SceneNode root;
      for(root = this; root.parent3 != null; root = root.parent3) {
      }

      return root instanceof GameObject ? (GameObject)root : null;
   }

   public void setController(ui.scene2.SceneNode newController) {
      // Links are undone only when something is linked: a parent or children under the old
      // controller. Passing parent3 lets updateControllerLink also move descendants' controllers.
      if (this.controller != null && (this.parent3 != null || this.controller.getChildCount() > 0)) {
         this.updateControllerLink(false, this.parent3);
      }

      this.controller = newController;
      if (newController != null) {
         newController.setInner(this);
         if (this.parent3 != null || this.controller.getChildCount() > 0) {
            this.updateControllerLink(true, this.parent3);
         }
      }

   }

   @Override
   public void initialize() {
      if (this.matrix != null) {
         this.matrix.reset();
      }

      if (this.attachments != null) {
         InitializableUtil.initAll(this.attachments);
      }

   }

   public final ui.scene2.SceneNode peekController() {
      return this.controller;
   }

   public void ensureController() {
      // createController may set a controller itself, so the check is repeated before
      // setController; the base version returns null.
      if (this.peekController() == null) {
         ui.scene2.SceneNode created = this.createController();
         if (this.peekController() == null) {
            this.setController(created);
         }
      }

   }

   public final int getChildCount() {
      return this.children == null ? 0 : this.children.size();
   }

   @Override
   public SceneNode childAt(int index) {
      return this.getChildAt(index);
   }

   /**
    * With masked flag 1 the shape is rebuilt, from an empty box when flags 132 hold or else from
    * its current bounds, which needs a shape; otherwise masked flag 2 refreshes the children.
    */
   @Override
   public final void reset() {
      if (this.hasMaskedFlags(2, 1)) {
         this.setShape((BoundingBox)(this.hasMaskedFlags(2, 132) ? BoundingBox.EMPTY : this.shape.getShape()));
      } else {
         if (this.hasMaskedFlags(2, 2)) {
            this.refreshChildren();
         }

      }
   }

   /**
    * Counts filled slots whose child carries the visible flag 1024.
    */
   public int countVisible() {
      int visible = 0;
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            int seen = 0;
            int index = 0;
            SceneNode[] nodes = (SceneNode[])this.children.toArray();

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.hasFlag(1024)) {
                     ++visible;
                  }

                  ++seen;
               }

               ++index;
            }
         }
      }

      return visible;
   }

   public final int getClipCount() {
      if (this.clipTarget instanceof TouchableList) {
         return ((TouchableList)this.clipTarget).size();
      } else {
         return this.clipTarget != null ? 1 : 0;
      }
   }

   protected void updateAnimationBounds(Animation target, BoundingBox bounds) {
      target.updateBounds(bounds);
   }

   protected int getNodeKind() {
      return 3;
   }

   public final SceneNode getParent3() {
      return this.parent3;
   }

   public void setFocusListener(FocusListener listener) {
   }

   public final Animation getAnimation() {
      return this.animation;
   }

   /**
    * A clip target may veto the change, in which case nothing is changed. On success stamp returns
    * to 0, flag 4096 is cleared, the subclass hook runs, and then the clip target hears old and
    * new layer.
    */
   public final boolean setDepth(int newLayer) {
      int oldLayer = this.layer;
      if (this.clipTarget != null && !this.clipTarget.canInteract(this, oldLayer, newLayer)) {
         return false;
      } else {
         this.layer = newLayer;
         this.stamp = 0;
         this.clearFlag(4096);
         this.onLayerChanged(oldLayer, newLayer);
         if (this.clipTarget != null) {
            this.clipTarget.onTouch(this, oldLayer, newLayer);
         }

         return true;
      }
   }

   /**
    * Gives the position of this node's origin in reference's space, using child 1 of the matrix as
    * scratch, so a matrix must exist.
    */
   public Vector3 computeRelativeTransform(SceneNode reference, Vector3 result) {
      Transform transform = this.getMatrix();
      Transform child = transform.getChild(1);
      this.computeTransformTo(reference, child);
      if (result == null) {
         result = new Vector3();
      }

      child.getTranslation(result, 1);
      transform.setFlag(1);
      return result;
   }

   /** Maps point, given in this node's space, into the space of reference, in place. */
   public Vector3 transformPoint(SceneNode reference, Vector3 point) {
      Transform transform = this.getMatrix();
      Transform child = transform.getChild(1);
      // Child 1 of the matrix is scratch, as in computeRelativeTransform. Type 0 turns the point
      // as a direction; the translation is added after.
      this.computeTransformTo(reference, child);
      float[] xyz = new float[] { point.x, point.y, point.z };
      child.transformPoints3D(xyz, 0, 1, 0, 3);
      // The translation is the origin taken as a point.
      point.setZero();
      child.getTranslation(point, 1);
      // Example: a pure translation (1, 2, 3) maps point (1, 0, 0) to (2, 2, 3); the passed vector
      // is overwritten and returned.
      point.set(point.x + xyz[0], point.y + xyz[1], point.z + xyz[2]);
      transform.setFlag(1);
      return point;
   }

   public void setMatrix(Transform newMatrix) {
      // The controller's style follows only when that controller wraps this node.
      this.matrix = newMatrix;
      if (this.controller != null && this.controller.getInner() == this) {
         this.controller.addStyle(newMatrix);
      }

   }

   public void onFocus(FocusEvent event) {
   }

   public void setWorldMatrix(Transform newWorldMatrix) {
      this.worldMatrix = newWorldMatrix;
      if (this.controller != null && this.controller.getInner() == this) {
         this.controller.addStyleOwned(newWorldMatrix);
      }

   }

   /**
    * Takes the minimum of the own effect depth (flag 64) and every child's depth (flag 128);
    * children carrying flag 1 are asked with their own stamp. E.g. own depth 5 and children giving
    * 3 and MAX_VALUE yield 3; with neither flag the result is Integer.MAX_VALUE. Flags 64 and 128
    * come from updateActive.
    */
   public int computeDepth(int depth) {
      int result;
      if (this.hasFlag(64)) {
         result = this.queryEffectDepth(depth);
      } else {
         result = Integer.MAX_VALUE;
      }

      if (this.hasFlag(128)) {
         int count = this.children.size();
         if (count > 0) {
            int seen = 0;
            int index = 0;
            SceneNode[] nodes = (SceneNode[])this.children.toArray();

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  int childDepth;
                  if (child.hasFlag(1)) {
                     childDepth = child.computeDepth(child.stamp);
                  } else {
                     childDepth = child.computeDepth(depth);
                  }

                  if (childDepth < result) {
                     result = childDepth;
                  }

                  ++seen;
               }

               ++index;
            }
         }
      }

      this.cachedDepth = result;
      return result;
   }

   /**
    * The Node parent is the stage, distinct from the tree parent parent3.
    */
   public final Stage getScene() {
      return (Stage)this.getParent();
   }

   /**
    * Flag 1024 is what isVisible, paintList and countVisible read; the controller, if any, mirrors
    * the change.
    */
   public void setVisible(boolean visible) {
      if (visible) {
         this.setFlag(1024);
         if (this.controller == null) {
            return;
         }

         this.controller.setVisible(true);
      } else {
         this.clearFlag(1024);
         if (this.controller == null) {
            return;
         }

         this.controller.setVisible(false);
      }

   }

   @Override
   public void dispatch(GameEvent event) {
   }

   public final int getDepth() {
      return this.layer;
   }

   public final boolean setVisibleIfChanged(boolean visible) {
      // Returns whether the visible flag actually changed.
      if (this.hasFlag(1024) != visible) {
         this.setVisible(visible);
         return true;
      } else {
         return false;
      }
   }

   protected int getExtraDepth() {
      return 0;
   }

   /**
    * 163840 includes 32768, which applyTransform treats as forcing this node's refresh, and 65536
    * on the parent falls within the 98304 mask that makes applyTransform visit it.
    */
   public void invalidate() {
      this.replaceFlags(2, 163840);
      DirtyFlags.setFlags(this.parent3, 2, 65536);
   }

   public final Touchable getClipAt(int index) {
      if (this.clipTarget instanceof TouchableList) {
         return ((TouchableList)this.clipTarget).get(index);
      } else {
         // A single target answers only index 0.
         return this.clipTarget != null && index == 0 ? this.clipTarget : null;
      }
   }

   public void renderChildren(SceneNode reference) {
      // Flag 8192 recomputes the world transform against proxy when set, else against reference;
      // children are visited only under flag 16384.
      if (this.hasFlag(8192)) {
         if (this.proxy == null) {
            this.computeWorldTransform(reference);
         } else {
            this.computeWorldTransform(this.proxy);
         }
      }

      if (this.children != null && this.hasFlag(16384)) {
         int count = this.children.size();
         if (count > 0) {
            int seen = 0;
            int index = 0;
            SceneNode[] nodes = (SceneNode[])this.children.toArray();

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  child.renderChildren(reference);
                  ++seen;
               }

               ++index;
            }
         }
      }

   }

   @Override
   public void setEffect(Effect newEffect) {
      this.effect = newEffect;
      // The same flag call insertChild and removeChildAtOrdered make after changing children.
      DirtyFlags.setFlags(this, 0, 256);
   }

   protected int getChildOffset() {
      return 0;
   }

   /**
    * Flag 256 marks the cached state as stale; otherwise flags 192 (64 own, 128 child) answer
    * directly. Every child is visited without short-circuit, so each child's cache is refreshed
    * too.
    */
   public boolean updateActive() {
      if (!this.hasFlag(256)) {
         return this.hasFlag(192);
      } else {
         this.clearFlag(256);
         boolean ownActive = this.hasEffect();
         this.setFlagIf(64, ownActive);
         boolean childActive = false;
         if (this.children != null) {
            int count = this.children.size();
            if (count > 0) {
               int seen = 0;
               int index = 0;
               SceneNode[] nodes = (SceneNode[])this.children.toArray();

               while(seen < count) {
                  SceneNode child = nodes[index];
                  if (child != null) {
                     if (child.updateActive()) {
                        childActive = true;
                     }

                     ++seen;
                  }

                  ++index;
               }
            }
         }

         this.setFlagIf(128, childActive);
         return ownActive || childActive;
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The effect is destroyed after the base teardown has run.
      if (this.effect != null) {
         this.effect.destroy();
      }

   }

   /** How computeWorldTransform orients the node: 2 from its position, 1 or 0 along its axis. */
   public final void setRenderMode(int mode) {
      this.renderMode = (short)mode;
   }

   /** The time the node's animation starts from; see computeDepth. */
   public final void setStartTime(int time) {
      this.stamp = time;
   }

   public final int getStamp() {
      return this.stamp;
   }

   @Override
   protected void onStatusChanged(int delta) {
      if (this.animation != null) {
         // The animation is flushed before the depth updates below.
         this.animation.flush();
      }

      // setDepth clears 4096 only on success, and its hooks may set it again, so this repeats
      // until a call leaves it clear or the clip target vetoes the change. stamp moves by delta
      // only afterwards.
      while(this.isDirty()) {
         if (!this.setDepth(this.getChildOffset())) {
            break;
         }
      }

      this.stamp += delta;
   }

   public final Transform getMatrix() {
      return this.matrix;
   }

   public final void updateAnimation() {
      // Masked flag 4096 fits the animation to this node's bounds; 8192 fits it to the content's
      // bounds and requires a ContentHolder.
      if (this.hasMaskedFlags(2, 4096)) {
         this.updateAnimationBounds(this.animation, this.getShape());
      } else if (this.hasMaskedFlags(2, 8192)) {
         SceneNode content = ((ContentHolder)this).getChild();
         this.updateAnimationBounds(this.animation, content.getShape());
      }

   }

   /**
    * Invalidates on every call. A matrix is created only when missing, and the world matrix
    * becomes a separate copy so later writes to it do not touch the local one.
    */
   public final Transform prepareMatrix() {
      this.invalidate();
      // A node made with new, outside its stage's factory, gets the stage's default kind here.
      if (this.matrix == null) {
         this.setMatrix(app.geom.MatrixFactory.create(this.getScene().getDefaultPriority()));
         this.setWorldMatrix(this.matrix.copy(1));
      }
      return this.matrix;
   }

   /**
    * The local matrix is pushed only when present and not identity, and popped at the end. When
    * forced, a separate world matrix takes the stack's current transform, the shape copies its
    * outline and the animation is flushed; children are visited when forced or carrying 98304, and
    * forced when the parent is or they carry 32768.
    */
   public void applyTransform(MatrixStack stack, boolean force) {
      boolean pushed = this.matrix != null && !this.matrix.isIdentity();
      Transform current = null;
      if (pushed) {
         current = stack.push();
         current.applyAnimation(0, this.matrix);
      }

      if (force) {
         if (this.worldMatrix != null && this.worldMatrix != this.matrix) {
            if (current == null) {
               current = stack.getCurrent();
            }

            this.worldMatrix.applyTransform(current);
         }

         if (this.shape != null) {
            this.shape.copyOutline(this.worldMatrix);
         }

         if (this.animation != null) {
            this.animation.flush();
         }
      }

      this.applyFlags(2, 229376);
      if (this.children != null) {
         int count = this.children.size();
         if (count > 0) {
            int seen = 0;
            int index = 0;
            SceneNode[] nodes = (SceneNode[])this.children.toArray();

            while(seen < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  // E.g. an unforced child marked only with 65536 is visited but not forced, while
                  // its own descendants with 32768 are forced.
                  if (force || child.hasMaskedFlags(2, 98304)) {
                     child.applyTransform(stack, force || child.hasMaskedFlags(2, 32768));
                  }

                  ++seen;
               }

               ++index;
            }
         }
      }

      if (pushed) {
         stack.pop();
      }

   }

   @Override
   public final BoundingBox getShape() {
      return this.shape == null ? null : this.shape.getShape();
   }

   /**
    * Returns false and leaves result untouched when the nodes share no tree. With bit one the walk
    * from this node up stops at other; with bit two the walk goes from other up to this node.
    */
   public boolean computeTransformTo(SceneNode other, Transform result) {
      int relation = DirtyFlags.relationFlags(this, other, sharedRoot);
      if (relation == 0) {
         return false;
      } else {
         if (Walker.hasBitOne(relation)) {
            this.accumulateTransform(other, result);
         } else if (Walker.hasBitTwo(relation)) {
            other.accumulateTransform(this, result);
            result.markDirty();
         } else {
            // go through the common ancestor stored in sharedRoot
            Transform local = result.getChild(1);
            // Each side is built up to the common ancestor, this side in child 1 of result as
            // scratch, then composed into result.
            this.accumulateTransform(sharedRoot[0], local);
            other.accumulateTransform(sharedRoot[0], result);
            result.markDirty();
            result.applyAnimation(0, local);
            result.setFlag(1);
         }

         return true;
      }
   }

   /**
    * stopAt is null, so the whole chain up to the root is accumulated.
    */
   public void resetTransform(Transform result) {
      this.accumulateTransform((SceneNode)null, result);
   }
}
