package app.scene;

import app.scene3.SceneNode;
import app.game.GameScene;
import app.game.SceneRequest;
import ui.scene.SceneArgs;

public class AdvertScene extends OverlayScene {
   public AdvertScene(HomeScene c, int x, int y, SceneArgs data) {
      super(c, x, y, data);
      this.showMediumBBox();
      this.setAbbreviatedTitle("SceneAdvert");
   }

   @Override
   protected SceneNode createContent2() {
      return this.getGame().createDefaultLayout();
   }

   /**
    * Acts only when no ad is shown, the count is positive and the queue isn't
    * paused. It then queues the scene's action, or runs the close action if there is none.
    */
   @Override
   protected void onStatusChanged(int status) {
      super.onStatusChanged(status);
      if (!this.getContext().getAdvertManager().isShowingAd()) {
         if (this.getPlayCount() > 0) {
            GameScene request = this.getScenePanel();
            if (!request.isPaused()) {
               SceneRequest action = this.getBundle();
               if (action != null) {
                  request.runAction(action);
               } else {
                  request.runCloseAction();
               }

            }
         }
      }
   }
}
