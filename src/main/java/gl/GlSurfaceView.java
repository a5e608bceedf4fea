package gl;

import android.content.Context;
import android.view.SurfaceHolder;

import app.ui.DrawSurface;
import app.ui.RenderSurfaceView;
import input2.ArcInputHandler;
import app.graphics.Renderable;
import render3d.BaseRenderer;

/**
 * The view a GL renderer shows its frames in: its surface is the window surface of the
 * renderer's context, and each frame is drawn with that context current and then presented.
 * Input is handled as by the canvas view.
 */
public class GlSurfaceView extends RenderSurfaceView {

  private final BaseRenderer renderer;
  private DrawSurface surface;

  public GlSurfaceView(Context context, BaseRenderer renderer, Renderable source, ArcInputHandler handler) {
    super(context, source, handler);
    this.renderer = renderer;
  }

  @Override
  public void setDrawSurface(DrawSurface surface) {
    super.setDrawSurface(surface);
    this.surface = surface;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    super.surfaceCreated(holder);
    renderer.createSurfaceFor(holder);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    super.surfaceDestroyed(holder);
    renderer.updateBindings(false);
    renderer.releaseSurface();
  }

  /**
   * Draws one frame: makes the context current on this surface, paints the layer and presents
   * it. Frames are skipped while there is no surface or the context cannot be made current.
   */
  @Override
  public void start() {
    if(isActive() && surface != null && renderer.updateBindings(true)) {
      renderer.drawLayer(surface, null, getListener());
      renderer.syncState();
    }
  }

}
