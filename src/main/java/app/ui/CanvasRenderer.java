package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import app.geometry.Rect2D;
import app.geometry.Rectangle;
import app.graphics.Layer;
import app.graphics.Pixels;
import app.graphics.Transforms;

import gui.element.CanvasRendererBase;
import gui.element.ImageSourceFactory;
import gui.element.Texture;

/**
 * Subclass of {@link CanvasRendererBase} for native android objects.
 * <p>
 */
public class CanvasRenderer extends CanvasRendererBase {
  /* Reusable object for draw calls. */
  private Rect srcRect = new Rect();
  /**
   * Reused by every draw call to avoid allocation; each call overwrites them, so calls must not
   * overlap.
   */
  private Rect dstRect = new Rect();
  private RectF dstRectF = new RectF();
  private Paint paint = new Paint();
  private Matrix matrix = new Matrix();
  private int[] offset = new int[2];
  /* Stores the canvas to draw on. */
  private Canvas canvas;
  /* Number of canvas saves to undo on popSurface(). */
  private int saveCount;
  /* Used to buffer point data. */
  private Rectangle pointBuffer = new Rectangle();
  /* Number of clips since creation. */
  private int clipCount;

  /**
   * Constructs a new {@link CanvasRenderer}.
   * 
   * @param factory
   *          the {@link ImageSourceFactory} for the drawer.
   */
  public CanvasRenderer(ImageSourceFactory factory) {
    super(factory);
  }

  /**
   * Sets the canvas of each draw call.
   * 
   * @param canvas
   *          the {@link Canvas} to draw to.
   */
  private void setCanvas(Canvas canvas) {
    this.canvas = canvas;
  }

  /**
   * Attaches {@code layer} and uses {@code target} as the canvas to draw on.
   * 
   * @param layer
   *          the {@link Layer} to paint.
   * @param target
   *          the {@link Canvas} to paint on.
   */
  @Override
  public void onSurfacePushed(Layer layer, Object target) {
    super.onSurfacePushed(layer, target);
    // The target must be an android Canvas, or the cast throws.
    setCanvas((Canvas) target);
  }

  /**
   * If bit 1 of {@code flags} is set, clears the canvas when channel 0 of
   * {@code mode} is zero, otherwise fills the view with {@code mode} as color.
   * 
   * @param mode
   *          the color to fill with.
   * @param flags
   *          an integer mask of state flags.
   */
  @Override
  public void applyState(int mode, int flags) {
    if ((flags & 1) != 0) {
      // A zero channel 0 erases to transparent instead of painting the color.
      if (Pixels.channel(mode, 0) == 0) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      } else {
        setColor(mode);
        // Also leaves the paint color set to mode for later draw calls.
        fillRect(viewX, viewY, viewWidth, viewHeight);
      }
    }
  }

  /** Draws a line between the given points. */
  @Override
  public void drawLine(float x, float y, float w, float h) {
    // w and h are passed as the end point of the line, not as a size.
    canvas.drawLine(x, y, w, h, paint);
  }

  /** Draws unfilled rectangle relative to this image. */
  @Override
  public void strokeRect(float x, float y, float w, float h) {
    dstRectF.left = x;
    dstRectF.top = y;
    dstRectF.right = x + w;
    dstRectF.bottom = y + h;
    // Style lives on the shared paint, so stroke and fill each set it before drawing.
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(dstRectF, paint);
  }

  /**
   * Sets the color of subsequent draw calls.
   * 
   * @param color
   *          an integer representing color to draw the target.
   */
  @Override
  public void setColor(int color) {
    super.setColor(color);
    paint.setColor(color);
  }

  /**
   * Draws the specified part of an image at the given position. The image can
   * be rotated, mirrored and offset by the transform.
   *
   * @param texture
   *          the {@link Texture} to draw on the canvas.
   * @param sx
   *          the left position on the {@code source} image.
   * @param sy
   *          the top position on the {@code source}.
   * @param sw
   *          the width of the {@code source} image.
   * @param sh
   *          the height of the {@code source} image.
   * @param angle
   *          the transform code (rotation and mirroring) of this call.
   * @param dx
   *          the left position to draw the rectangle on the game screen.
   * @param dy
   *          the top position on the game screen.
   * @param pivotX
   *          the horizontal anchor used to offset the drawn rectangle.
   * @param pivotY
   *          the vertical anchor used to offset the drawn rectangle.
   */
  @Override
  public void drawImage(Texture texture, float sx, float sy, float sw, float sh, int angle, float dx, float dy, float pivotX, float pivotY) {
    final Rect srcRect = this.srcRect;
    final RectF dstRect = this.dstRectF;
    // Source edges truncate toward zero; sx 1.7 and sw 2.6 give left 1 and right 4.
    srcRect.left = (int) sx;
    srcRect.top = (int) sy;
    srcRect.right = (int) (sx + sw);
    srcRect.bottom = (int) (sy + sh);
    dstRect.left = dx;
    dstRect.top = dy;
    // Destination has the source's size, so no scaling happens; dx 10 and sw 32 give right 42.
    dstRect.right = dx + sw;
    dstRect.bottom = dy + sh;
    Canvas canvas = this.canvas;
    boolean isAffine = (pivotX != 0 || pivotY != 0 || angle != 0);
    // A pivot alone only shifts dstRect; any nonzero angle changes the canvas matrix, which must
    // be restored afterwards.
    boolean needsSave = (isAffine && angle != 0);
    if (isAffine) {
      if (needsSave) {
        canvas.save();
        if (pivotX != 0 || pivotY != 0) {
          Transforms.computeOffset(0, 0, sw, sh, pivotX, pivotY, angle, pointBuffer);
          canvas.translate(pointBuffer.minX, pointBuffer.minY);
        }
        Transforms.pivotOffset(sw, sh, angle, pointBuffer);
        canvas.translate(-pointBuffer.minX, -pointBuffer.minY);
        float radians = Transforms.rotationAngle(angle);
        // 57.295776 is 180 divided by pi, converting radians to degrees.
        float degrees = radians * 57.295776F;
        if (degrees != 0) {
          // Rotates about the destination's top-left corner.
          canvas.rotate(degrees, dx, dy);
        }
        if (Transforms.isMirrored(angle)) {
          // Net map is x to 2·dx − x, a mirror about the left edge; with dx 10, x 42 lands at −22.
          canvas.translate(-dx, 0);
          canvas.scale(-1, 1);
          canvas.translate(-3 * dx, 0);
        }
      } else {
        Transforms.computeOffset(0, 0, sw, sh, pivotX, pivotY, angle, pointBuffer);
        // Only the rectangle moves, so the canvas needs no save.
        dstRect.offset(pointBuffer.minX, pointBuffer.minY);
      }
    }
    // Textures drawn here must be BitmapImage instances, or the cast throws.
    Bitmap bitmap = ((BitmapImage) texture).bitmap;
    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    if (needsSave) {
      // Pairs with the save above; both happen only when needsSave is true.
      canvas.restore();
    }
  }

  /**
   * Draws the part (sx, sy, sw, sh) of an image scaled into (dx, dy, dw, dh). Transform codes
   * that turn the image are drawn unturned; a mirror flips it about the destination's center.
   */
  @Override
  public void drawRegion(Texture texture, float dx, float dy, float dw, float dh, int mode, float sx, float sy, float sw, float sh, float srcDx, float srcDy) {
    srcRect.set((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh));
    dstRectF.set(dx, dy, dx + dw, dy + dh);
    boolean mirrored = Transforms.isMirrored(mode);
    if (mirrored) {
      canvas.save();
      canvas.scale(-1, 1, dx + dw / 2, dy + dh / 2);
    }
    canvas.drawBitmap(((BitmapImage) texture).bitmap, srcRect, dstRectF, paint);
    if (mirrored) {
      canvas.restore();
    }
  }

  /**
   * Intersects the clipping region by the specified rectangle.
   * 
   * @param x
   *          the x-coordinate of the upper-left corner of the rectangle.
   * @param y
   *          the y-coordinate of the upper-left corner of the rectangle.
   * @param width
   *          the width of the rectangle.
   * @param height
   *          the height of the rectangle.
   */
  @Override
  public void clipRect(float x, float y, float width, float height) {
    Rect2D clip = getClip();
    // Evaluated before super.clipRect, so it describes the clip as it was before this call.
    boolean entire = (clip.width == viewWidth && clip.height == viewHeight);
    super.clipRect(x, y, width, height);
    // With an earlier narrowed clip, restore then save replaces it instead of nesting, leaving
    // saveCount unchanged.
    if (clipCount != 0 && !entire) {
      canvas.restore();
      canvas.save();
    } else {
      canvas.save();
      // Counted so popSurface() can undo exactly the saves this renderer made.
      ++saveCount;
    }
    // Canvas takes right and bottom edges; x 5 and width 20 give right 25.
    canvas.clipRect(x, y, x + width, y + height);
    ++clipCount;
  }

  /** Fills a rectangle relative to this image view's origin. */
  @Override
  public void fillRect(float x, float y, float w, float h) {
    dstRectF.left = x;
    dstRectF.right = x + w;
    dstRectF.top = y;
    dstRectF.bottom = y + h;
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(dstRectF, paint);
  }

  /**
   * Resets this renderer, undoing every canvas save it made, and detaches the
   * canvas.
   */
  @Override
  public void popSurface() {
    super.popSurface();
    // Unwinds the saves so the next onSurfacePushed starts from an unclipped canvas.
    while (saveCount > 0) {
      --saveCount;
      canvas.restore();
    }
    // After this, draw calls fail until onSurfacePushed supplies a canvas again.
    setCanvas(null);
  }

  /** Returns the current canvas. */
  public final Canvas getCanvas() {
    return canvas;
  }
}
