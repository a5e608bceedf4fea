/*
 * Keeps a list of scheduled nodes, each at most once since adding checks the list first; the list
 * starts with room for four and grows by four. Both getScheduler and copy return this same object.
 */
package app.anim;

import app.collection.EntityList;
import app.scene3.SceneNode;
import app.util.Copyable;

/**
 * The animation controller of colored nodes: a node whose one-shot clip (type 2) runs asks the
 * controller's scheduler for a turn; the scheduler keeps each such node once. Nodes share their
 * controller, so a copy is the same controller.
 */
public class Controller implements Copyable {

   private final EntityList scheduled = new EntityList(4, 4);

   /** The scheduler of the controller's nodes; the controller schedules them itself. */
   public final Controller getScheduler() {
      return this;
   }

   /** node is kept for a turn; a node already kept is not added again. */
   public void schedule(SceneNode node) {
      scheduled.addUnique(node);
   }

   @Override
   public Object copy() {
      return this;
   }
}
