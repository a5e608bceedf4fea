/*
 * An exit menu whose content is a drawable from the controller. Pressing up calls exitApp on the
 * context.
 */
package app.scene;

import text.DefaultFont;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class AppExitScene extends DirectionalMenuScene {
   public AppExitScene(HomeScene params, int ox, int oy, SceneArgs data) {
      super(params, ox, oy, data);
      this.setAbbreviatedTitle("SceneAppExit");
   }

   @Override
   protected DefaultFont createMenuContent() {
      SceneController context = this.getGame();
      return context.createDrawable(2019651696);
   }

   @Override
   protected void onUpPressed() {
      this.getContext().exitApp();
   }
}
