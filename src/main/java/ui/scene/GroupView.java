/*
 * Scene node that keeps its own list of group children and lays them out in two phases.
 * prepareLayout tears down a node marked as laid out, and finishLayout lays it out again: it
 * measures, finishes nested groups and then calls onLayoutFinished. Flag 1048576 marks a node as
 * laid out and flag 2097152 requests a relayout; the constructor sets the latter. Preparing,
 * measuring, drawing, touch dispatch, bank changes and focus recurse only into children that are
 * themselves GroupViews. Rendering writes each nested group into a scratch draw list, which is
 * then appended to the caller's list.
 */
package ui.scene;

import app.resource.ResourceBank;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.collection.EntityList;
import app.draw.DrawList;

public class GroupView extends SceneNode {
   /**
    * Separate from the scene node's own children: addChildView adds here, and onDestroy destroys
    * everything in this list.
    */
   private final EntityList groupChildren = new EntityList(4, 8);

   public GroupView(Stage stage, int kind, int layer) {
      super(stage, kind, layer);
      this.addFlag(2097152);
   }

   /**
    * Applies prepareLayout to each GroupView in the list and skips other nodes; finishChildren
    * does the same with finishLayout.
    */
   public static void prepareChildren(EntityList nodes) {
      int count = nodes.size();
      for (int index = 0; index < count; index++) {
         SceneNode node = (SceneNode)nodes.get(index);
         if (node instanceof GroupView) {
            ((GroupView)node).prepareLayout();
         }
      }
   }

   public static void finishChildren(EntityList nodes) {
      int count = nodes.size();
      for (int index = 0; index < count; index++) {
         SceneNode node = (SceneNode)nodes.get(index);
         if (node instanceof GroupView) {
            ((GroupView)node).finishLayout();
         }
      }
   }

   protected void onLayoutFinished() {
   }

   @Override
   public void onPrepare() {
      super.onPrepare();
      int count = this.getGroupChildCount();

      for (int index = 0; index < count; index++) {
         SceneNode child = this.getChild(index);
         if (child instanceof GroupView) {
            ((GroupView)child).onPrepare();
         }

         // Clears the dirty state of every group child, GroupView or not, after any nested
         // prepare.
         DirtyFlags.clearDirty(child);
      }
   }

   /**
    * Nested measuring runs first, then finishSelf finishes the child groups, and only then the
    * hook runs, so onLayoutFinished sees finished children.
    */
   protected void finishAllChildren() {
      this.measureChildren();
      this.finishSelf();
      this.onLayoutFinished();
   }

   public void finishLayout() {
      // Lays out again when marked for relayout or not laid out yet.
      if (this.hasFlag(2097152) || !this.hasFlag(1048576)) {
         this.prepareLayout();
         this.finishAllChildren();
         // The node is marked laid out and the relayout request cleared only after the layout has
         // run, so a second call with no new request does nothing.
         this.addFlag(1048576);
         this.clearFlag(2097152);
      }
   }

   protected void detachChildren() {
      int count = this.getGroupChildCount();
      for (int index = 0; index < count; index++) {
         SceneNode child = this.getChild(index);
         // Each child that has a parent and is not a SceneBase is unhooked by putting null into
         // its slot in that parent; SceneBase children stay attached. Nested groups are then
         // prepared, which tears down those still marked laid out.
         SceneNode parent = child.getParent3();
         if (parent != null && !(child instanceof SceneBase)) {
            int position = parent.indexOfChild(child);
            parent.insertChild(position, null);
         }
      }

      prepareChildren(this.getChildren());
   }

   protected void onDetached() {
   }

   public void onBankChanged(ResourceBank bank) {
      int count = this.getGroupChildCount();
      for (int index = 0; index < count; index++) {
         SceneNode child = this.getChild(index);
         if (child instanceof GroupView) {
            ((GroupView)child).onBankChanged(bank);
         }
      }
   }

   protected void teardown() {
      this.detachChildren();
      this.onDetached();
   }

   public void prepareLayout() {
      // Only a node marked laid out is torn down, and the mark is cleared before teardown, so
      // repeated calls tear down once.
      if (this.hasFlag(1048576)) {
         this.clearFlag(1048576);
         this.teardown();
      }
   }

   protected void propagateFocus(boolean finish, SceneBase excluded) {
      // Walks children from last to first and recurses with no exclusion. For GroupView children
      // that are also SceneBase and not the excluded one, finish=true calls tryFinish. Otherwise
      // scheduleFinish runs only when that scene is not transitioning and not blocked for this
      // group.
      for (int index = this.getGroupChildCount() - 1; index >= 0; index--) {
         SceneNode child = this.getChild(index);
         if (child instanceof GroupView) {
            ((GroupView)child).propagateFocus(finish, null);
            if (child instanceof SceneBase) {
               SceneBase scene = (SceneBase)child;
               if (scene != excluded) {
                  if (finish) {
                     scene.tryFinish();
                  } else if (!scene.isTransitioning() && !DirtyFlags.isBlocked(scene, this)) {
                     scene.scheduleFinish();
                  }
               }
            }
         }
      }
   }

   protected void measureChildren() {
      int count = this.getGroupChildCount();
      for (int index = 0; index < count; index++) {
         SceneNode child = this.getChild(index);
         if (child instanceof GroupView) {
            ((GroupView)child).measureChildren();
         }
      }
   }

   protected final EntityList getChildren() {
      return this.groupChildren;
   }

   protected final SceneNode getChild(int index) {
      return (SceneNode)this.groupChildren.get(index);
   }

   protected final int getGroupChildCount() {
      return this.groupChildren.size();
   }

   /**
    * Measures nested groups first; this node's type and subtype entry is then added before any
    * child entries, so a parent precedes its children in the list.
    */
   public final void renderTo(DrawList drawList) {
      this.measureChildren();
      this.renderSelf(drawList);
      this.renderChildrenTo(drawList);
   }

   protected void renderSelf(DrawList drawList) {
      drawList.addNode(this.getType(), this.getSubtype());
   }

   protected void finishSelf() {
      finishChildren(this.getChildren());
   }

   public void drawChildren(DrawList drawList) {
      int count = this.getGroupChildCount();
      for (int index = 0; index < count; index++) {
         SceneNode child = this.getChild(index);
         if (child instanceof GroupView) {
            ((GroupView)child).drawChildren(drawList);
         }
      }
   }

   public final SceneBase createChild(int kind, int layer, SceneArgs args) {
      return this.createChildAt(kind, layer, args, false);
   }

   /**
    * Returns null without adding anything when the controller creates no widget.
    */
   public SceneBase createChildAt(int kind, int layer, SceneArgs args, boolean option) {
      SceneController controller = (SceneController)this.getScene();
      SceneBase widget = controller.createWidgetWithOption(kind, layer, args, option);
      if (widget != null) {
         this.addChildView(widget);
      }

      return widget;
   }

   public void dispatchTouch(ResourceBank bank) {
      int count = this.getGroupChildCount();
      for (int index = 0; index < count; index++) {
         SceneNode child = this.getChild(index);
         if (child instanceof GroupView) {
            ((GroupView)child).dispatchTouch(bank);
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      SceneNode.destroyAll(this.groupChildren);
   }

   protected final void renderChildrenTo(DrawList drawList) {
      int count = this.getGroupChildCount();
      // One new buffer per call is reused for all children: each child group renders into it, its
      // contents are appended to drawList, and it is cleared before the next child.
      DrawList buffer = new DrawList(32, 64);

      for (int index = 0; index < count; index++) {
         SceneNode child = this.getChild(index);
         if (child instanceof GroupView) {
            ((GroupView)child).renderTo(buffer);
            drawList.append(buffer);
            buffer.clear();
         }
      }
   }

   protected void addChildView(SceneNode child) {
      this.groupChildren.add(child);
   }
}
