/*
 * Scene node that keeps its pages in fixed child slots: 1 header, 2 footer, 3 a pending child, 4
 * content bound to a font, 5 the item container, and 6 and 7 pointer icons chosen by type. Items
 * are OrientedElements created on demand inside slot 5. Triggers are AnimatedViews of kind 508;
 * they are added to an item chosen by direction and looked up item by item, then in the pending
 * child. Direction is -1 when unset. It decides which item holds flagged triggers and which pair
 * drawIndicator reports, and bindPages sets it when given two orientations.
 */
package ui.scene;

import app.consent.PointerEvent;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.vecmath.Vector3;
import font.render.FontSink;
import text.DefaultFont;

public class PagerView extends BasicView {
   private int mode;
   private int direction = -1;
   private int gravity = 502;
   private int spacing = 0;
   private int currentPage = 0;

   protected PagerView(SceneController controller, int kind, int layer) {
      super(controller, kind, layer);
      this.setLayer(9, false);
   }

   /**
    * Searches with argument 7 first and falls back to 11 only if that finds nothing.
    */
   private AnimatedView findTrigger(SceneNode node) {
      AnimatedView trigger = (AnimatedView)DirtyFlags.findByKind(node, 508, 7);
      return trigger == null ? (AnimatedView)DirtyFlags.findByKind(node, 508, 11) : trigger;
   }

   public OrientedElement appendItem() {
      OrientedElement item = this.createItem();
      // Creates the slot-5 container if needed, so appending works before any item exists.
      SceneNode items = this.getOrCreateItems();
      items.appendChild(item);
      return item;
   }

   public void drawIndicator(ReplaceListener listener) {
      int current = this.getDirection();
      // With no direction, both arguments are item 0. Otherwise the item at the direction is
      // paired with the item at computeStep. Example: direction 1 gives step 0, so item 1 is
      // paired with item 0.
      if (current == -1) {
         listener.onReplaced(this.getItem(0), this.getItem(0));
      } else {
         int step = this.computeStep();
         listener.onReplaced(this.getItem(current), this.getItem(step));
      }
   }

   protected OrientedElement createItem() {
      int orientation;
      // Item orientation follows subtypes 1 to 3; any other subtype gives 0.
      switch (this.getSubtype()) {
         case 1:
            orientation = 1;
            break;
         case 2:
            orientation = 2;
            break;
         case 3:
            orientation = 3;
            break;
         default:
            orientation = 0;
      }

      return (OrientedElement)this.getScene().createObject(509, orientation);
   }

   public void ensureItems(int count) {
      // Appends items until count exist; if there are already that many, nothing happens.
      for (int index = this.getItemCount(); index < count; index++) {
         this.appendItem();
      }
   }

   public final AnimatedView findActiveTrigger() {
      return this.findTriggerIn(null);
   }

   /**
    * The first item holding a trigger wins and is stored in found[0]. If no item has one, the
    * pending child is searched, and found[0] is set to null when that search succeeds. found may
    * be null when only the trigger is wanted.
    */
   public AnimatedView findTriggerIn(OrientedElement[] found) {
      OrientedElement item = null;
      AnimatedView trigger = null;
      int count = this.getItemCount();

      for (int index = 0; index < count; index++) {
         item = this.getItem(index);
         trigger = this.findTrigger(item);
         if (trigger != null) {
            if (found != null) {
               found[0] = item;
            }
            break;
         }
      }

      if (trigger == null) {
         SceneNode pending = this.getPendingChild();
         if (pending != null) {
            trigger = this.findTrigger(pending);
            if (trigger != null && found != null) {
               found[0] = null;
            }
         }
      }

      return trigger;
   }

   public final int getMode() {
      return this.mode;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public final PointerEvent getStyleChild(int type) {
      int slot;
      // Type 1613 maps to slot 6 and types 1610 to 1612 to slot 7; any other type returns null.
      // setIconFor uses the same mapping.
      if (type == 1613) {
         slot = 6;
      } else {
         if (type != 1612 && type != 1610 && type != 1611) {
            return null;
         }

         slot = 7;
      }

      return (PointerEvent)this.getChildAt(slot);
   }

   public final ScaledElement getHeaderView() {
      return (ScaledElement)this.getChildAt(1);
   }

   public final PlainElement getFooterView() {
      return (PlainElement)this.getChildAt(2);
   }

   public final OrientedElement getFirstItem() {
      return this.getItem(0);
   }

   // Items live in the container kept in child slot 5.
   public final OrientedElement getItem(int index) {
      SceneNode items = this.getChildAt(5);
      return items == null ? null : (OrientedElement)items.getChildAt(index);
   }

   protected int getPriority(AnimatedView trigger) {
      // Flagged triggers go to the item at the direction. All other triggers, and every trigger
      // while direction is -1, go to item 0.
      return this.direction != -1 && trigger.hasFlag(8388608) ? this.direction : 0;
   }

   public final int getDirection() {
      return this.direction;
   }

   /**
    * Returns -1 when there are no items. With direction -1 or above 0 the step is 0. With
    * direction 0 or another negative value, it is 1 when there are at least two items and -1
    * otherwise.
    */
   public final int computeStep() {
      int count = this.getItemCount();
      int step = -1;
      if (count != 0) {
         if (this.direction != -1 && this.direction <= 0) {
            if (count > 1) {
               step = 1;
            }
         } else {
            step = 0;
         }
      }

      return step;
   }

   protected final SceneNode getOrCreateItems() {
      SceneNode items = this.getChildAt(5);
      if (items == null) {
         // The container is created the same way as an item, as kind 509 with the subtype's
         // orientation.
         items = this.createItem();
         this.insertChild(5, items);
      }

      return items;
   }

   public SceneNode getPendingChild() {
      return this.getChildAt(3);
   }

   public final int getItemCount() {
      SceneNode items = this.getChildAt(5);
      return items == null ? 0 : items.getChildCount();
   }

   public LayoutView getOverlay() {
      return null;
   }

   public final int getCurrentPage() {
      return this.currentPage;
   }

   public final int getGravity() {
      return this.gravity;
   }

   public final SceneNode getContent() {
      return this.getChildAt(4);
   }

   public final int getSpacing() {
      return this.spacing;
   }

   public final DefaultFont getBinding() {
      SceneNode content = this.getContent();
      return content instanceof FontSink ? ((FontSink)content).getFormat() : null;
   }

   public void bindPages(boolean reversed, Vector3 up, Vector3 otherUp, Vector3 look, Vector3 otherLook) {
      OrientedElement primary;
      // With one orientation, a single item receives it. With two, the secondary orientation goes
      // to item 1 when reversed and item 0 otherwise, direction is set to match, and the primary
      // goes to the other item: 1 ^ 1 = 0 when reversed, 1 ^ 0 = 1 when not.
      if (otherUp == null) {
         this.ensureItems(1);
         primary = this.getItem(0);
      } else {
         this.ensureItems(2);
         OrientedElement secondary = this.getItem(reversed ? 1 : 0);
         secondary.setUpDirection(otherUp);
         secondary.setLookDirection(otherLook, 0);
         this.setDirection(reversed ? 1 : 0);
         primary = this.getItem(1 ^ (reversed ? 1 : 0));
      }

      primary.setUpDirection(up);
      primary.setLookDirection(look, 0);
   }

   public final void refreshContent() {
      // Clears slot 5 and reinserts the same container, so whatever insertChild does on a slot
      // change runs again for it.
      SceneNode items = this.getChildAt(5);
      this.insertChild(5, null);
      this.insertChild(5, items);
   }

   public void removeTrigger(AnimatedView trigger) {
      // Only item 0 is searched for the trigger.
      OrientedElement first = this.getFirstItem();
      first.removeItem(trigger);
   }

   public void setIconFor(int type, PointerEvent icon, int mode) {
      if (type == 1613) {
         this.insertChild(6, icon);
         // Only the type-1613 icon also updates the mode.
         this.mode = mode;
      } else if (type == 1612 || type == 1610 || type == 1611) {
         this.insertChild(7, icon);
      }
   }

   public final void setHeader(ScaledElement header) {
      this.insertChild(1, header);
   }

   public void setDirection(int direction) {
      this.direction = direction;
   }

   public void setPendingChild(SceneNode child) {
      this.insertChild(3, child);
   }

   public void setContent(SceneNode content) {
      this.insertChild(4, content);
   }

   public void setCurrentPage(int page) {
      this.currentPage = page;
   }

   public void setBinding(DefaultFont binding) {
      SceneNode content = this.getChildAt(4);
      // A null binding drops any existing content. Otherwise content is created on demand, as kind
      // 510 with variant 1 on layer 2 and 0 elsewhere, and is bound only if it is a FontSink.
      if (binding == null) {
         if (content != null) {
            this.setContent(null);
         }
      } else {
         if (content == null) {
            content = (SceneNode)this.getScene().createObject(510, this.getSubtype() == 2 ? 1 : 0);
            this.setContent(content);
         }

         if (content instanceof FontSink) {
            ((FontSink)content).setFormat(binding);
         }
      }
   }

   public final AnimatedView addTrigger(AnimatedView trigger) {
      this.addTriggerAt(trigger, this.getPriority(trigger));
      return trigger;
   }

   public void addTriggerAt(AnimatedView trigger, int index) {
      OrientedElement item = this.getItem(index);
      if (item == null) {
         // Creates items up to the requested index so the lookup then succeeds; for example, index
         // 1 with no items appends two.
         this.ensureItems(index + 1);
         item = this.getItem(index);
      }

      // A flagged trigger entering an empty item has its controller state moved to 65541 when the
      // state is Integer.MIN_VALUE or 65540; other states are left alone.
      if (trigger.hasFlag(8388608) && item.getChildCount() == 0) {
         ui.scene2.SceneNode control = trigger.peekController();
         if (control != null) {
            int state = control.getState();
            if (state == Integer.MIN_VALUE || state == 65540) {
               control.setState(65541);
            }
         }
      }

      // A trigger already in the item is not added again.
      item.addItemIfAbsent(trigger);
   }
}
