package app.scene;
import app.game.GameContext;

import app.scene3.SceneNode;
import gui.element.ImageFrame;
import app.content.ImageResource;
import ui.scene.ImageArgs;
import ui.scene.SceneController;

public class ImageTopBottomScene extends SceneImage {
   public ImageTopBottomScene(GameContext context, int x, int y, ImageArgs im) {
      // The frames are rewritten before the superclass stores them, so every later getImageInfo
      // call sees the adjusted UV rects.
      super(context, x, y, new ImageArgs(im, topBottomFrames(im.getImages())));
      this.setAbbreviatedTitle("SceneImageTopBottom");
   }

   private static ImageFrame withUvRect(ImageFrame src, float u0, float v0, float u1, float v1) {
      return new ImageFrame(src.image, src.mode, u0, v0, u1, v1, src.width, src.height);
   }

   /**
    * Expects at least four frames, or an ArrayIndexOutOfBoundsException is thrown. Frames 2 and 3
    * collapse to one sample point: the middle of the top edge and the middle of the bottom edge.
    */
   private static ImageFrame[] topBottomFrames(ImageFrame[] frames) {
      return new ImageFrame[]{frames[0], frames[1], withUvRect(frames[2], 0.5F, 0.0F, 0.5F, 0.0F), withUvRect(frames[3], 0.5F, 1.0F, 0.5F, 1.0F)};
   }

   @Override
   protected void drawScene(SceneNode scene, SceneController controller, float w, float h) {
      super.drawScene(scene, controller, w, h);
      ImageResource topImage = this.getImage(1);
      ImageResource bottomImage = this.getImage(2);
      ImageResource mirrorImage = this.getImage(3);
      // Bottom and mirror are drawn before top, so the top image lies above them. Each image is
      // optional.
      if (bottomImage != null) {
         scene.addNode(buildDrawable(bottomImage, w, h, this.getImageInfo(2)));
      }

      if (mirrorImage != null) {
         scene.addNode(buildDrawable(mirrorImage, w, h, this.getImageInfo(3)));
      }

      if (topImage != null) {
         scene.addNode(buildDrawable(topImage, w, h, this.getImageInfo(1)));
      }

   }
}
