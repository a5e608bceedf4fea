package app.ui;

import android.content.Context;

import app.game.GameContext;
import app.graphics.Layer;
import app.graphics.Renderable;
import gui.element.ImageSourceFactory;
import input.InputManager;
import input2.ArcInputHandler;

/**
 * Defines a Canvas based view factory.
 * <p>
 */
public class ViewFactory extends ImageSourceFactory {
  /* Application context. */
  private final Context context;

  /**
   * Constructs a new {@link ViewFactory}.
   *
   * @param gameContext
   *          An instance of  {@link GameContext} for this process.
   * @param context
   *          the application {@link Context}.
   */
  public ViewFactory(GameContext gameContext, Context context) {
    // Every factory builds its own bitmap loader bound to the same context.
    super(gameContext, new BitmapImageLoader(gameContext, context));
    this.context = context;
  }

  /**
   * Overrides to create a new canvas view.
   *
   * @param source the {@link Renderable} listener for visibility and size changes.
   * @param handler the {@link InputManager} object to send input events to.
   * @param eventMask an integer argument not used by this implementation.
   * @return a new {@link SurfaceRenderer} wrapping the created view.
   */
  @Override
  protected Layer createView(Renderable source, InputManager handler, int eventMask) {
    RenderSurfaceView view =
        new RenderSurfaceView(context, source, (ArcInputHandler) handler);
    // The SurfaceRenderer constructor links this view back to the renderer through setDrawSurface.
    return new SurfaceRenderer(this, view);
  }
}
