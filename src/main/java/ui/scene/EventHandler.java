/*
 * Callback that receives a listener group and a boxed payload for one event.
 */
package ui.scene;

import app.util.Box;
import gui.element.ListenerGroup;

public interface EventHandler {
   void onEvent(ListenerGroup group, Box payload);
}
