/*
 * Level screen that rebuilds its panel on restart. After the base reset it drops pending level
 * data and children and sets a flag, then has the scene, cast to LevelGrid, apply the current node
 * as a ShapedLevel unless that node is skipped.
 */
package game;

import app.leveldata.LevelData;

public abstract class StandardLevelScreen extends LevelScreen {
   private LevelData pendingPanel;

   @Override
   public void restart() {
      super.restart();
      this.setLevelData(null);
      this.destroyChildren();
      this.getScene().getPainter();
      this.setFlag(524288);
      this.setupPanel();
   }

   protected final void setLevelData(LevelData data) {
      this.pendingPanel = data;
   }

   protected void setupPanel() {
      // Both casts throw ClassCastException if the scene is not a LevelGrid or the node is not a
      // ShapedLevel.
      LevelGrid grid = (LevelGrid)this.getScene();
      GameStructLevel level = (ShapedLevel)this.getCurrentNode();
      int cellId = level.getLevelId();
      if(!level.isMarkedSkipped()) {
         this.pendingPanel = grid.applyLevel(cellId, level, false);
      }

   }

   protected StandardLevelScreen() {
      super(null, 0, null, null, null, null, null);
   }
}
