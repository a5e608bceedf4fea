/*
 * Base for scene nodes that step through a range of levels. runTransition stores a step and moves
 * the node's depth to 3. onLayerChanged applies that step when its new value is 2 and falls back
 * to level 0 when it is 0. After a transition, applyAnimation is called with any index given to
 * setAnimationIndex. Depth 7 stands for hidden and drives isVisibleState, setActive and
 * applyVisibleState. Flag 16777216 blocks transitions and marks the node as not interactive, and
 * setFlag keeps it in step with the controller's enabled state.
 */
package ui.scene;

import app.content.ImageResource;
import app.math.MathUtil;

public abstract class AnimatedView extends CaptionNode {
   private final ViewParams params;
   /**
    * Step stored by runTransition. onLayerChanged consumes it and resets it to 0 when the new
    * value is 2.
    */
   private int pendingState;
   /**
    * -1 means no animation, and runTransition then skips applyAnimation.
    */
   private int animationIndex = -1;

   /**
    * The model is applied only when params carries one, but params is kept either way. The font
    * is the params' binder.
    */
   protected AnimatedView(SceneController controller, int kind, int layer, ViewParams params) {
      super(controller, kind, layer);
      this.params = params;
      if (params.model != null) {
         this.setFormat(params.model);
      }
      this.attachTo(params.binder);
      // A widget is known by the id of its label text until it is given another (see setHash).
      if (params.model instanceof ImageResource) {
         this.setHash(((ImageResource)params.model).getId());
      }
   }

   public void setAnimationIndex(int index) {
      this.animationIndex = index;
   }

   protected abstract void applyAnimation(int index);

   @Override
   protected void onLayerChanged(int previous, int current) {
      super.onLayerChanged(previous, current);
      // Levels are only stepped when there are at least two to choose from; with one or none the
      // value is left as it is.
      if (this.getLevelCount() > 1) {
         if (current == 2) {
            // A pending step of 0 yields level 1 from computeNextIndex, so a transition started
            // with step 0 selects the second level.
            int next = this.computeNextIndex(this.pendingState);
            if (next != -1) {
               this.setValue(next);
            }

            this.pendingState = 0;
         } else if (current == 0) {
            int fallback = this.computeFallbackIndex();
            if (fallback != -1) {
               this.setValue(fallback);
            }
         }
      }

      // Flag 4096 is added on any change to a nonzero value unless flag 512 is already set.
      if (current != 0 && !this.hasFlag(512)) {
         this.addFlag(4096);
      }
   }

   public final void setActive(boolean active) {
      // applyVisibleState runs only when the state actually changes.
      if (this.isVisibleState() != active) {
         this.applyVisibleState(active);
      }
   }

   public final ViewParams getParams() {
      return this.params;
   }

   public final SceneController getOwner() {
      return (SceneController)this.getScene();
   }

   /**
    * With flag 33554432 the result is clamped with bounds 0 and count - 1; otherwise wrapInt gets
    * 0 and count. Example with 4 levels, value 3 and step +1: the clamped call is given 4 with
    * bounds 0 and 3.
    */
   protected int computeNextIndex(int step) {
      if (step != 0) {
         return this.hasFlag(33554432)
            ? MathUtil.clampInt(this.getValue() + step, 0, this.getLevelCount() - 1)
            : MathUtil.wrapInt(this.getValue() + step, 0, this.getLevelCount());
      } else {
         return 1;
      }
   }

   /**
    * Nodes with flag 4194304 fall back to level 0; DecoratedView adds that flag when its pool
    * allows one or two selections. Other nodes return -1 and keep their level.
    */
   protected int computeFallbackIndex() {
      return this.hasFlag(4194304) ? 0 : -1;
   }

   protected final boolean isVisibleState() {
      return this.getDepth() != 7;
   }

   public final boolean isInteractive() {
      return !this.hasFlag(16777216);
   }

   @Override
   protected int getChildOffset() {
      return switch (this.getDepth()) {
         case 2 -> 4;
         case 3 -> 2;
         default -> 0;
      };
   }

   /**
    * Does nothing while flag 16777216 is set. From depth 2 it moves to 4 without storing the step.
    * From depth 3 it passes through 2 back to 3 with the new step. From any other depth it stores
    * the step and moves to 3.
    */
   protected void runTransition(int step) {
      if (!this.hasFlag(16777216)) {
         switch (this.getDepth()) {
            case 0:
            case 4:
               this.pendingState = step;
               this.setDepth(3);
               break;
            case 1:
            case 5:
            default:
               this.pendingState = step;
               this.setDepth(3);
               break;
            case 2:
               this.setDepth(4);
               break;
            case 3:
               this.setDepth(2);
               this.pendingState = step;
               this.setDepth(3);
         }

         while (this.isDirty()) {
            this.setDepth(this.getChildOffset());
         }

         int index = this.animationIndex;
         if (index != -1) {
            this.applyAnimation(index);
         }
      }
   }

   public void applyVisibleState(boolean visible) {
      // This calls the setFlag(boolean) overload below, which sets flag 16777216 when hidden and
      // mirrors the state to the controller. Depth 7 is what isVisibleState reads as hidden.
      this.setFlag(visible);
      this.setDepth(visible ? 0 : 7);
   }

   public final void show() {
      this.showAnimated(true);
   }

   public void showAnimated(boolean animated) {
      // The node itself is hidden first. The controller node is then shown or hidden as animated
      // says, gets render flags 15 when animated and 0 otherwise, and is unpinned.
      this.setVisible(false);
      ui.scene2.SceneNode control = this.peekController();
      control.setVisible(animated);
      control.setRenderFlags(animated ? 15 : 0);
      control.setPinned(false);
   }

   public void cancelTransition() {
      this.setVisible(false);
   }

   public void setFlag(boolean enabled) {
      this.setFlag(16777216, !enabled);
      this.peekController().setEnabled(enabled);
   }
}
