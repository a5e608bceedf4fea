/*
 * Level selection over the current world, which is held as a LevelGroup in the GameCore session.
 * The constructor resets the sub-index and makes the scene modal when the active tile has exactly
 * one item. selectLevel moves the group to a row and column and then sends one request through the
 * scene panel. That request is either built from candidates for a pending item, or is a fallback
 * that opens scene 556, optionally wrapped in scene 553 when resolveLevelId gives an id. onShown,
 * with flag pair 3/262144 set, either reselects the current level on screen type 542 or closes.
 */
package app.scene;

import app.collection.EntityList;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.ui2.GameCore;
import game.GameStructLevel;
import game.LevelGrid;
import game.LevelGroup;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;

public class LevelSelectScene extends OverlayScene {
   private final int defaultAction;
   private final int fallbackAction;
   private final int initialMode;
   private final SceneBase rootNode;
   private boolean hasPendingSelection;
   private int pendingItemId;
   private int pendingValue;

   public LevelSelectScene(HomeScene game, int width, int height, SceneArgs sceneState) {
      super(game, width, height, sceneState);
      this.defaultAction = 556;
      this.fallbackAction = 0;
      this.initialMode = 2;
      this.pendingItemId = -1;
      this.pendingValue = 0;
      LevelGroup group = this.getLevelSession();
      group.resetSubIndex(0);
      this.rootNode = null;
      if (group.getActiveTile().getItemCount() == 1) {
         this.setModal(true);
      }

      this.setAbbreviatedTitle("SceneLevelSelect");
   }

   protected final LevelGrid getLevelState() {
      return (LevelGrid)((GameCore)this.getSession()).getWorldFactory();
   }

   protected final LevelGroup getLevelSession() {
      return (LevelGroup)((GameCore)this.getSession()).getCurrentWorld();
   }

   /**
    * Returns -1, so no scene-553 request is built unless a subclass overrides this.
    */
   protected int resolveLevelId(int row, int col) {
      return -1;
   }

   protected boolean selectLevel(int row, int col) {
      LevelGroup grid = this.getLevelSession();
      // The sub-index is reset first, so a column of 0 skips setSubIndex entirely.
      grid.resetSubIndex(0);
      if (row != grid.getActiveIndex()) {
         grid.setActiveIndex(row);
      }

      if (col != grid.getSubIndex()) {
         grid.setSubIndex(col, true);
      }

      GameStructLevel level = grid.getCurrentCell();
      // With a pending selection, the running game is exited when its level differs from the newly
      // selected cell.
      if (this.hasPendingSelection && grid.getCurrentState().getLevelState() != level) {
         grid.exitGame();
      }

      EntityList itemSource = null;
      // Candidates are built only when a pending item id is set. The request then carries that id,
      // the pending value and the candidates.
      if (this.pendingItemId != -1) {
         itemSource = grid.buildCandidates(level, 30);
      }

      if (itemSource != null) {
         this.sendAction(new SceneRequest(2, new SceneConfig(this.pendingItemId, this.pendingValue, SceneArgs.of(itemSource))));
      } else {
         int nextLevelId = this.resolveLevelId(row, col);
         SceneRequest fallback = new SceneRequest(1, new SceneConfig(556, 0, new SceneArgs()));
         if (nextLevelId != -1) {
            // The scene-556 request becomes the bundle of a scene-553 config, and the request sent
            // opens that config instead.
            SceneConfig popup = new SceneConfig(553, 0, SceneArgs.of(new Integer(nextLevelId)).withBundle(fallback));
            fallback = new SceneRequest(1, popup);
         }

         // Flags 7 and 2 are added only when flag 2 is not already set.
         if (!fallback.hasFlag(2)) {
            fallback.setFlag(7);
            fallback.addFlag(2);
         }

         this.sendAction(fallback);
      }

      return true;
   }

   protected void sendAction(SceneRequest request) {
      this.getScenePanel().runAction(request);
   }

   @Override
   public void onShown() {
      LevelGroup session = this.getLevelSession();
      // Runs before super.onShown, so a selection or close is issued before the base class reacts
      // to being shown.
      if (this.hasFlag(3, 262144)) {
         int screenType = this.getScenePanel().getScreenType();
         if (screenType == 542) {
            this.selectLevel(session.getActiveIndex(), session.getSubIndex());
         } else {
            this.getScenePanel().runCloseAction();
         }
      }

      super.onShown();
   }
}
