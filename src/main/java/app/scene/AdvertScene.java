package app.scene;
import app.game.GameContext;

import app.scene3.SceneNode;
import flow.RequestQueue;
import app.game.SceneRequest;
import ui.scene.SceneArgs;

public class AdvertScene extends OverlayScene {
   public AdvertScene(GameContext c, int x, int y, SceneArgs data) {
      super(c, x, y, data);
      this.configureLayout();
      this.setAbbreviatedTitle("SceneAdvert");
   }

   @Override
   protected SceneNode createContent2() {
      return this.createEmptyContent();
   }

   /**
    * Acts only when the cloud client is disabled, the count is positive and the queue isn't
    * paused. It then queues the scene's action, or runs the close action if there is none.
    */
   @Override
   protected void onStatusChanged(int status) {
      super.onStatusChanged(status);
      if (!this.getEngine().getSettings().isCloudClientEnabled()) {
         if (this.getCount() > 0) {
            RequestQueue request = this.getRequestQueue();
            if (!request.isPaused()) {
               SceneRequest action = this.getAction();
               if (action != null) {
                  request.addRequest(action);
               } else {
                  request.runCloseAction();
               }

            }
         }
      }
   }
}
