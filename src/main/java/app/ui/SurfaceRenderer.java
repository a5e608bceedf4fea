package app.ui;

import android.view.View;

import app.graphics.Layer;
import app.graphics.Renderable;
import app.graphics.Settings2;
import app.util.DestroyUtil;
import app.view.RenderSurface;
import app.view.ViewPair;

/**
 * Adapts {@link RenderSurface}-based system views as {@link Layer}'s.
 * <p>
 */
public class SurfaceRenderer extends DrawSurface {
  /* View wrapper objects used to rendering. */
  private ViewPair[] viewWrappers = new ViewPair[2];

  /**
   * Constructs a new {@link SurfaceRenderer}.
   * 
   * @param graphics
   *          the {@link Settings2} object to draw with.
   * @param view
   *          the {@link View} to wrap.
   */
  public SurfaceRenderer(Settings2 graphics, View view) {
    // Wraps the single view in a one-element array so both constructors share one setup path.
    this(graphics, new View[] { view });
  }

  /**
   * Constructs a new {@link SurfaceRenderer}.
   *
   * @param graphics
   *          the {@link Settings2} object to draw with.
   * @param views
   *          the {@link View}'s to wrap.
   */
  public SurfaceRenderer(Settings2 graphics, View[] views) {
    super(graphics);
    addFlags(16);

    // Only two wrapper slots exist, so an array of more than two views throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < views.length; i++) {
      View view = views[i];
      if (view instanceof RenderSurface) {
        RenderSurface surface = (RenderSurface) view;
        // Gives the surface a back-reference to this renderer, which its frame drawing uses.
        surface.setDrawSurface(this);
      }
      viewWrappers[i] = new ViewPair(view);
    }
  }

  /** Paints the view. May be overridden. */
  @Override
  public void paint() {
    // Only the first wrapper is drawn, so slot 0 must be filled, by the constructor or by setData.
    View view = viewWrappers[0].getView();
    if (view instanceof RenderSurface) {
      ((RenderSurface) view).start();
    }
  }

  /** Returns the view wrapper at {@code index}, or null if there is none. */
  @Override
  public Object getData(int index) {
    // A negative index is not caught here and throws instead of returning null.
    return (index < viewWrappers.length) ? viewWrappers[index] : null;
  }

  /** Sets the data of {@code index} to {@code data}. */
  @Override
  public void setData(int index, Object data) {
    // Data must be a ViewPair and the index 0 or 1, or the cast or the store throws.
    viewWrappers[index] = (ViewPair) data;
  }

  /** Returns the listener of the first wrapped surface view, or null. */
  public Renderable getListener2() {
    View view = viewWrappers[0].getView();
    if (view instanceof RenderSurface) {
      return ((RenderSurface) view).getListener();
    }
    return null;
  }

  /** Notification for when the draw surface is ready. */
  public void onSurfaceChanged(int width, int height) {
  }

  /** Notification for when the draw surface is abandoned. */
  public void onSurfaceDestroyed() {
  }

  /** Releases all resources used by this object. */
  @Override
  public void destroy() {
    DestroyUtil.destroyAll(viewWrappers, true);
  }
}
