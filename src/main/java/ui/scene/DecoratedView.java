/*
 * Layout of kind 506 whose children are also tracked in a SelectionGroup pool, so each append or
 * removal updates both lists at the same index. The owning SceneController makes each view with
 * the current background color; a clip target can be added, and the view is then appended.
 * Appending marks the layout dirty and flags AnimatedView children when the pool allows one or two
 * selections. Scale and maximum item count are stored here for callers to read.
 */
package ui.scene;

import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.scene3.SelectionGroup;
import app.ui.layout.AbstractLayout;
import text.DefaultFont;
import text.TextLiteral;
import font.render.Color;

public abstract class DecoratedView extends AbstractLayout {
   /**
    * Kept aligned by index with the child list: appendChild adds to both, and removeItemAt removes
    * the same index from both.
    */
   protected final SelectionGroup pool;
   private int maxItems;
   private float scale;
   private Color background;

   protected DecoratedView(SceneController controller, int layer, int selectionMode, int maxItems, float scale) {
      super(controller, 506, layer);
      this.maxItems = maxItems;
      this.scale = scale;
      this.initChildList(0, 8, 8);
      this.pool = new SelectionGroup(selectionMode, 8, 8);
   }

   public final SceneNode createAndAdd(DefaultFont font, SceneBase clipTarget) {
      SceneNode view = this.createView(font, clipTarget);
      this.appendChild(view);
      return view;
   }

   public final SceneNode createAndAddText(String text, SceneBase clipTarget) {
      // Builds a text drawable through the owner and passes it through createView, so the same
      // background and clip-target handling applies.
      return this.createAndAdd(this.getOwner().createTextDrawable(text), clipTarget);
   }

   protected SceneNode createView(DefaultFont font, SceneBase clipTarget) {
      SceneController owner = this.getOwner();
      SceneNode view = owner.createElement(0, font, this.background);
      if (clipTarget != null) {
         view.addClipTarget(clipTarget);
      }

      return view;
   }

   /**
    * Unlike createAndAddText, the element is returned without being appended and without a clip
    * target.
    */
   public SceneNode createBoundView(String text) {
      TextLiteral literal = this.getOwner().createTextDrawable(text);
      return this.getOwner().createElement(0, literal, this.background);
   }

   public final SceneNode lookupChild(int index) {
      return DirtyFlags.findChildAt(this, index, false);
   }

   public final Color getStyle() {
      return this.background;
   }

   public final float getScale() {
      return this.scale;
   }

   public final int getMaxItems() {
      return this.maxItems;
   }

   protected final SceneController getOwner() {
      return (SceneController)this.getScene();
   }

   public void removeItemAt(int index) {
      this.removeChildAt(index);
      this.pool.removeNode(index);
   }

   protected void setStyle(Color background) {
      this.background = background;
   }

   public final void setScale(float scale) {
      this.scale = scale;
   }

   @Override
   public void addChild(SceneNode child) {
      int index = this.indexOfChild(child);
      if (index != -1) {
         this.removeItemAt(index);
      }
   }

   @Override
   public boolean clearChildren() {
      // Removes from the last index down, so the indices still to be removed stay valid in both
      // the child list and the pool.
      for (int index = this.getChildCount() - 1; index >= 0; index--) {
         this.removeItemAt(index);
      }
      return true;
   }

   @Override
   public void appendChild(SceneNode child) {
      super.appendChild(child);
      this.pool.addNode(child);
      int maxSelected = this.pool.getMaxSelected();
      // Flag 4194304 makes the AnimatedView fall back to level 0 in computeFallbackIndex.
      if (child instanceof AnimatedView && (maxSelected == 2 || maxSelected == 1)) {
         child.addFlag(4194304);
      }

      this.markDirty();
   }

   @Override
   public final int childCount() {
      return this.getChildCount();
   }

   @Override
   public final int indexOf(SceneNode child) {
      return this.indexOfChild(child);
   }

   @Override
   public final SceneNode childAt(int index) {
      return this.getChildAt(index);
   }

   public final SceneNode createChildAt(int id, SceneBase clipTarget) {
      DefaultFont drawable = this.getOwner().createDrawable(id);
      return this.createAndAdd(drawable, clipTarget);
   }
}
