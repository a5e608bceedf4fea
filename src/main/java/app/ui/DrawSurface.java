/*
 * Abstract layer that a platform view paints its frames with. Subclasses react when the view
 * reports its drawing surface as ready at a size or as gone.
 */
package app.ui;

import app.graphics.CanvasHost;
import app.graphics.Layer;

/**
 * A layer that a platform view paints its frames with; the view tells it when its drawing surface
 * appears, changes size and goes.
 */
public abstract class DrawSurface extends Layer {

  protected DrawSurface(CanvasHost canvas) {
    super(canvas);
  }

  /** The view's drawing surface is ready at the given size. */
  public abstract void onSurfaceChanged(int width, int height);

  /** The view's drawing surface is gone. */
  public abstract void onSurfaceDestroyed();
}
