package app.scene;
import app.game.GameContext;

import ui.scene.SceneBase;
import ui.scene.ViewParams;

public class InfoBarNode extends NavigableScene {
   public InfoBarNode(GameContext context, int componentType, int behavior, ViewParams style) {
      super(context, componentType, behavior, style);
      // Sends message 34 with value 535 to its own scene context once, at construction.
      SceneBase.sendMessage(this.getSceneContext(), 34, 535, 0);
   }
}
