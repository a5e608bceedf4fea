/*
 * A scene node that passes every onValue delta on to a bound IntListener after its own handling.
 * Copies share the bound listener, so a copied node ticks the same level.
 */
package app.scene3;

import app.util.IntListener;

/**
 * A node that stands for a running level in a scene slot: it follows the level's steps and shows
 * once the level has some.
 */
public class TransitionNode extends SceneNode {

   private IntListener level;

   public TransitionNode(Stage stage, int type, int options) {
      super(stage, type, options);
   }

   protected TransitionNode(TransitionNode source) {
      super(source);
      // Shared by reference: the template and the copy both tick the same listener.
      this.level = source.level;
   }

   @Override
   public Object copy() {
      return new TransitionNode(this);
   }

   /** Follows the level: each tick of this node ticks it too. */
   public void bind(IntListener level) {
      this.level = level;
   }

   @Override
   public void onValue(int delta) {
      super.onValue(delta);
      // An unbound node does only the base handling.
      if (level != null) {
         level.onValue(delta);
      }
   }
}
