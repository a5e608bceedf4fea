package app.scene;

import app.scene3.SceneNode;
import gui.element.SpriteFrame;
import gui.element.Texture;
import ui.scene.SceneItemArgs;
import ui.scene.SceneController;

public class ImageTopBottomScene extends SceneImage {
   public ImageTopBottomScene(HomeScene context, int x, int y, SceneItemArgs im) {
      // The frames are rewritten before the superclass stores them, so every later getImageInfo
      // call sees the adjusted placements.
      super(context, x, y, new SceneItemArgs(im, topBottomFrames(im.getItems())));
      this.setAbbreviatedTitle("SceneImageTopBottom");
   }

   /**
    * A copy of src placed with its point (u1, v1) at (u0, v0) of the area, both as fractions.
    */
   private static SpriteFrame withUvRect(SpriteFrame src, float u0, float v0, float u1, float v1) {
      SpriteFrame frame = new SpriteFrame(src.path);
      frame.mode = src.mode;
      frame.scale = src.scale;
      frame.xFactor = u0;
      frame.yFactor = v0;
      frame.width = u1;
      frame.height = v1;
      return frame;
   }

   /**
    * Expects at least four frames, or an ArrayIndexOutOfBoundsException is thrown. Frame 2 hangs
    * from the middle of the top edge and frame 3 stands on the middle of the bottom edge.
    */
   private static SpriteFrame[] topBottomFrames(SpriteFrame[] frames) {
      return new SpriteFrame[]{frames[0], frames[1], withUvRect(frames[2], 0.5F, 0.0F, 0.5F, 0.0F), withUvRect(frames[3], 0.5F, 1.0F, 0.5F, 1.0F)};
   }

   @Override
   protected void drawScene(SceneNode scene, SceneController controller, float w, float h) {
      super.drawScene(scene, controller, w, h);
      Texture topImage = this.getImage(1);
      Texture bottomImage = this.getImage(2);
      Texture mirrorImage = this.getImage(3);
      // Bottom and mirror are drawn before top, so the top image lies above them. Each image is
      // optional.
      if (bottomImage != null) {
         scene.addChild2(buildDrawable(bottomImage, w, h, this.getImageInfo(2)));
      }

      if (mirrorImage != null) {
         scene.addChild2(buildDrawable(mirrorImage, w, h, this.getImageInfo(3)));
      }

      if (topImage != null) {
         scene.addChild2(buildDrawable(topImage, w, h, this.getImageInfo(1)));
      }

   }
}
