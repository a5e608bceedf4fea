package app.levelselect;

import app.game.GameApp;
import app.scene3.Stage;
import app.game.combat.LevelStage;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.scene.HomeScene;
import app.scene.MainMenuScene;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import font.render.Color;

/**
 * Main menu variant with the back button shown and the header hidden.
 */
public class LevelSelectMenu extends MainMenuScene {
   public LevelSelectMenu(HomeScene parent, int id, int order, SceneArgs args) {
      super(parent, id, order, args, false);
      this.setBackButtonShown(true);
      this.setHeaderShown(false);
   }

   @Override
   protected void addButtons(Container rootView, Color color) {
      // The stage must be a LevelStage, otherwise the cast throws.
      Stage stage = (LevelStage)((GameApp)this.getSession().getPlatform()).getStage();
      SceneNode node = this.createLabeledButton(1, this.getController().createDrawable(1886151033), color);
      // With an active level index the button sends message 543 directly. Otherwise it sends 550
      // carrying a request for scene 543.
      if(stage.getLevelGroup().getActiveIndex() != -1) {
         SceneBase.sendMessage(node.getBehavior(), 2, 543, 0);
      } else {
         SceneRequest request = new SceneRequest(1, new SceneConfig(543));
         SceneBase.sendMessageWith(node.getBehavior(), 2, 550, 0, (new SceneArgs()).withBundle(request));
      }

      rootView.appendChild(node);
   }

   @Override
   protected SceneNode createContentView() {
      PagerView overlay = (PagerView)super.createContentView();
      // Replaces the inherited content with variant 2 of view 510, then focuses the pending child.
      overlay.setContent((SceneNode)this.getController().inflateVariant(510, 2));
      overlay.setFlags(0, 4194304);
      overlay.getOverlay().setFocus(overlay.getPendingChild());
      return overlay;
   }
}
