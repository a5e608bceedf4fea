/*
 * A navigable scene that, on construction, sends message 34 with arguments 535 and 0 to its own
 * controller.
 */
package app.scene;

import ui.scene.SceneBase;
import ui.scene.ViewParams;

public class InfoBarNode extends NavigableScene {
   public InfoBarNode(HomeScene context, int componentType, int behavior, ViewParams style) {
      super(context, componentType, behavior, style);
      SceneBase.sendMessage(this.getController(), 34, 535, 0);
   }
}
