package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.graphics.DrawContext;
import gui.element.ImageLoaderBase;
import gui.element.ImageSourceFactory;
import gui.element.Texture;
import gui.element.TextureLayer;

/** Subclass of {@link Texture} for native android bitmaps. */
public class BitmapImage extends Texture {
  /* The bitmap holding this image's pixels. */
  Bitmap bitmap;

  /**
   * Returns the pixel format of this object.
   * 
   * @param bitmap
   *          the bitmap to get the format of.
   * @return an integer representing the enumerated pixel format.
   */
  public static final int configOf(Bitmap bitmap) {
    // Every bitmap configuration maps to format 1.
    bitmap.getConfig();
    return 1;
  }

  /**
   * Constructs a new {@link BitmapImage} from the {@link Bitmap} data.
   * 
   * @param bitmap
   *          the bitmap data of the image.
   * @param loader
   *          the {@link ImageLoaderBase} of the source.
   */
  public BitmapImage(Bitmap bitmap, ImageLoaderBase loader) {
    // bitmap must not be null: configOf and the size lookup dereference it before any check.
    super(loader, configOf(bitmap));
    this.bitmap = bitmap;
    setSize(bitmap.getWidth(), bitmap.getHeight());
    if (bitmap.isMutable()) {
      // Flag 16 is added only for mutable bitmaps and flag 32 only for bitmaps with alpha.
      addFlags(16);
    }
    if (bitmap.hasAlpha()) {
      addFlags(32);
    }
  }

  /**
   * Returns a new {@link CanvasRenderer} that draws onto this image's bitmap,
   * clipped to the image bounds.
   * 
   * @return a {@link DrawContext} object to paint on.
   */
  @Override
  protected DrawContext createRenderer() {
    ImageSourceFactory factory = getLoader().getFactory();
    DrawContext drawer = new CanvasRenderer(factory);
    // Android's Canvas accepts only mutable bitmaps and throws IllegalStateException for immutable
    // ones.
    Canvas canvas = new Canvas(bitmap);
    drawer.onSurfacePushed(new TextureLayer(factory, this), canvas);
    // Keeps draw calls inside the image; a 64x32 image clips to 0,0 to 64,32.
    drawer.intersectClip(0, 0, width, height);
    return drawer;
  }

  /**
   * Returns a copy of this image's pixels as ARGB colors, row by row.
   * 
   * @return the {@code int}'s representing colors.
   */
  @Override
  public int[] getPixels() {
    int w = getWidth(), h = getHeight();
    // Rows are packed with stride w; a 4x3 image gives 12 ints, pixel (x, y) at y·4 + x.
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    return pixels;
  }

  /** Returns the image data as an android object. */
  public final Bitmap getBitmap() {
    return bitmap;
  }

  /** Releases this image and recycles its bitmap. */
  @Override
  public void releaseResources() {
    super.releaseResources();
    if (bitmap != null) {
      // Recycling frees the pixel memory; nulling the field prevents a second recycle, and
      // getBitmap returns null afterwards.
      bitmap.recycle();
      bitmap = null;
    }
  }
}
