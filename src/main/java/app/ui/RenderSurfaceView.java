package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.graphics.Renderable;
import app.ids.IdFactory;
import app.view.RenderSurface;
import input2.ArcInputHandler;

/**
 * The {@link RenderSurfaceView} class is a {@link RenderSurface} for redrawing
 * native system views.
 * 
 */
public class RenderSurfaceView extends SurfaceView implements SurfaceHolder.Callback, RenderSurface {
  /* If true, then call the listener's onSizeChanged when the view is resized. */
  private boolean notifyEnabled = true;
  /* True if the surface has been created and not destroyed. */
  private boolean ready;
  /* The renderer drawing to this surface. */
  private DrawSurface renderer;
  /* The listener notified of visibility and size changes. */
  private Renderable listener;
  /* Receives the input events of this view. */
  private ArcInputHandler inputHandler;
  /* The {@link SurfaceHolder} of the {@link SurfaceView}. */
  private SurfaceHolder holder;

  /**
   * Constructs a new {@link RenderSurfaceView} for the given listener and
   * context.
   * 
   * @param c
   *          the application {@link Context}.
   * @param source
   *          the {@link Renderable} listener for visibility and size changes.
   * @param handler
   *          the {@link ArcInputHandler} object to send input events to.
   */
  public RenderSurfaceView(Context c, Renderable source, ArcInputHandler handler) {
    super(c);
    this.listener = source;
    this.inputHandler = handler;
    holder = getHolder();
    // The holder callbacks keep ready in step with the surface's lifetime.
    holder.addCallback(this);
    setFocusable(true);
    // Focus is needed for key events to reach onKeyDown and onKeyUp.
    setFocusableInTouchMode(true);
    setId(IdFactory.fromName("BOBW"));
  }

  /**
   * Active means the surface exists, between surfaceCreated and surfaceDestroyed.
   */
  @Override
  public boolean isActive() {
    return ready;
  }

  /** Draws one frame onto the surface if it is active. */
  @Override
  public void start() {
    // Without a live surface the canvas cannot be locked, so frames are skipped.
    if (isActive()) {
      Canvas canvas = null;
      SurfaceHolder holder = this.holder;
      try {
        // lockCanvas returns null when the surface is unavailable, which skips the frame.
        canvas = holder.lockCanvas();
        if (canvas != null) {
          // Holds the holder's monitor while drawing, so other code locking the same holder waits
          // for the frame.
          synchronized (holder) {
            drawTo(canvas);
          }
        }
      } catch (Exception ex) {
        // Failed frames are skipped.
      } finally {
        if (canvas != null) {
          // Unlocking in finally posts the canvas even if drawing throws; a canvas left locked
          // makes the next lockCanvas fail.
          holder.unlockCanvasAndPost(canvas);
        }
      }
    }
  }

  /** Does nothing. */
  @Override
  public void stop() {
  }

  /**
   * Returns whether this surface is paused.
   * 
   * @return always {@code false}.
   */
  @Override
  public boolean isPaused() {
    return false;
  }

  /** Does nothing. */
  @Override
  public void release() {
  }

  /**
   * Renders the game state to the given canvas.
   * 
   * @param canvas
   *          used to perform draw calls.
   */
  public void drawTo(Canvas canvas) {
    // renderer must be set through setDrawSurface before the first frame.
    renderer.getCanvas().drawLayer(renderer, canvas, listener);
  }

  /** Returns the listener for this surface view. */
  @Override
  public Renderable getListener() {
    return listener;
  }

  /** Returns the {@link View} of this RenderSurface. */
  @Override
  public View getView() {
    return this;
  }

  /** Draws nothing; frames are drawn through {@link #start()}. */
  @Override
  protected void onDraw(Canvas canvas) {
  }

  /** Notification for focus changes. */
  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (isShown()) {
      // Fires on every focus change, so the listener can receive repeated onShow or onHide.
      listener.onShow();
    } else {
      listener.onHide();
    }
  }

  /** Forwards generic motion events to the input handler. */
  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    return inputHandler.onGenericMotionEvent(event);
  }

  /** Forwards key-down events to the input handler. */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return inputHandler.onKeyEvent(keyCode, event);
  }

  /** Forwards key-up events to the input handler. */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return inputHandler.onKeyUp(keyCode, event);
  }

  /** Notifies the motion event listener a motion event occurred. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    inputHandler.onMotionEvent(event);
    // Returning true consumes the gesture, so the rest of its events keep arriving.
    return true;
  }

  /** Notification for when the window visibility changes. */
  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // isShown also checks every ancestor's visibility.
    if (isShown()) {
      listener.onShow();
    } else {
      listener.onHide();
    }
  }

  /** Assigns the surface to paint. */
  @Override
  public void setDrawSurface(DrawSurface surface) {
    this.renderer = surface;
  }

  /**
   * Marks the surface as ready and reports its new size to the renderer and,
   * if enabled, to the listener.
   * 
   * @param holder
   *          the surface view's {@link SurfaceHolder}.
   * @param format
   *          the pixel format of the surface.
   * @param width
   *          the new width of the surface.
   * @param height
   *          the new height of the surface.
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Also set here so a resize on a live surface marks it ready.
    ready = true;
    if (renderer != null) {
      renderer.onSurfaceChanged(width, height);
    }
    // notifyEnabled is never cleared here, so the listener always hears about resizes.
    if (notifyEnabled) {
      listener.onSizeChanged(width, height);
    }
  }

  /**
   * Marks the surface as ready.
   * 
   * @param holder
   *          the surface view's {@link SurfaceHolder}.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    ready = true;
  }

  /**
   * Marks the surface as not ready and notifies the renderer.
   * 
   * @param holder
   *          the surface view's {@link SurfaceHolder}.
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Cleared before notifying, so start() skips frames from this point.
    ready = false;
    if (renderer != null) {
      renderer.onSurfaceDestroyed();
    }
  }
}
