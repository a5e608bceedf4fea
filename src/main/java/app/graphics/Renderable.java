/*
 * Lifecycle and drawing callbacks for something painted into a DrawContext.
 */
package app.graphics;

public interface Renderable {

   void onShow();

   void draw(DrawContext context);

   void onHide();

   void onSizeChanged(int width, int height);

}
