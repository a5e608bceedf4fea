/*
 * Customises the main-menu scene for level selection. The constructor sets one bit and clears
 * another in flag group 3. The start button sends one of two messages, depending on whether the
 * stage has an active entry. The secondary pager gets new content and focus on its pending child.
 */
package app.levelselect;

import app.ui2.GameApp;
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

public class LevelSelectMenu extends MainMenuScene {
   public LevelSelectMenu(HomeScene parent, int id, int order, SceneArgs args) {
      super(parent, id, order, args, false);
      this.setFlag(3, 0x4, true);
      this.setFlag(3, 0x8, false);
   }

   @Override
   protected void addStartButton(Container rootView, Color color) {
      // The platform must be a GameApp whose stage is a LevelStage; any other type throws
      // ClassCastException here.
      LevelStage stage = (LevelStage)((GameApp)this.getSession().getPlatform()).getStage();
      SceneNode node = this.createSceneWith(1, this.getGame().createDrawable(1886151033), color);
      // An active index of -1 means no entry is active, and then the button sends message 550 with
      // a SceneRequest bundle for config 543 instead of the plain message 543.
      if(stage.getActiveIndex() != -1) {
         SceneBase.sendMessage(node.getController(), 2, 543, 0);
      } else {
         SceneRequest request = new SceneRequest(1, new SceneConfig(543));
         SceneBase.sendMessageWith(node.getController(), 2, 550, 0, (new SceneArgs()).withBundle(request));
      }

      rootView.appendChild(node);
   }

   @Override
   protected SceneNode createContent2() {
      PagerView overlay = (PagerView)super.createContent2();
      // The content is set before the flags and focus change, so the focus goes to the pending
      // child of the configured pager.
      overlay.setContent((SceneNode)this.getGame().createObject(510, 2));
      overlay.setFlags(0, 4194304);
      overlay.getOverlay().setFocus(overlay.getPendingChild());
      return overlay;
   }
}
