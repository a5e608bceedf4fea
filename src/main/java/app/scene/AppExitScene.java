package app.scene;
import app.game.GameContext;

import text.DefaultFont;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class AppExitScene extends DirectionalMenuScene {
   public AppExitScene(GameContext params, int ox, int oy, SceneArgs data) {
      super(params, ox, oy, data);
      this.setAbbreviatedTitle("SceneAppExit");
   }

   @Override
   protected DefaultFont createMenuContent() {
      SceneController context = this.getController();
      return context.createDrawable(2019651696);
   }

   @Override
   protected void onUpPressed() {
      this.getGame().onReady();
   }
}
