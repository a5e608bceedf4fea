/*
 * A caption node that tracks a text element found inside its first child. It forwards attachTo,
 * setFormat and setWrapWidth to that element as well as handling them itself. Only inserts at
 * index 0 change which element is tracked.
 */
package app.scene;

import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import text.DefaultFont;
import font.render.Color;
import gui.element.TextElement;
import ui.scene.CaptionNode;
import ui.scene.SceneController;
import app.graphics.ContentHolder;

public class ContentOverlayNode extends CaptionNode implements ContentHolder {
   private TextElement content;

   public ContentOverlayNode(SceneController context, int width, int height) {
      super(context, width, height);
      this.setFlags(2, 128);
      this.setLayer(1, false);
   }

   public final TextElement getContentElement() {
      return this.content;
   }

   @Override
   public void attachTo(Color brush) {
      super.attachTo(brush);
      TextElement view = this.content;
      if (view != null) {
         view.attachTo(brush);
      }

   }

   @Override
   public void setFormat(DefaultFont format) {
      TextElement view = this.content;
      if (view != null) {
         view.setFormat(format);
      }

      super.setFormat(format);
   }

   @Override
   public void setWrapWidth(int wrapWidth) {
      super.setWrapWidth(wrapWidth);
      TextElement content = this.content;
      if (content != null) {
         content.setWrapWidth(wrapWidth);
      }

   }

   @Override
   public SceneNode insertChild(int index, SceneNode child) {
      SceneNode result = super.insertChild(index, child);
      // Only the child at index 0 is searched. A null child clears the tracked element, and a
      // found element also becomes the main child view.
      if (index == 0) {
         if (child == null) {
            this.content = null;
         } else {
            this.content = (TextElement)DirtyFlags.findChild(child, 112, -2);
            if (this.content != null) {
               this.setMainChildView(this.content);
            }
         }
      }

      return result;
   }

   public final SceneNode getFirstChild() {
      return this.getChildAt(0);
   }

   @Override
   public SceneNode getChild() {
      return this.getFirstChild();
   }

   /**
    * Going through insertChild keeps the tracked text element in step with the new first child.
    */
   public void setMainChild(SceneNode node) {
      this.insertChild(0, node);
   }
}
