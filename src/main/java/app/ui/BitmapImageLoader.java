package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.asset.AssetUtils;
import app.game.GameContext;
import app.prefs.PreferenceKeys;
import app.resource.ResourceRef;
import app.resource.ResourceSlot;

import gui.element.ImageLoaderBase;
import gui.element.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Subclasses {@link ImageLoaderBase} to override image loading for bitmap images.
 */
public class BitmapImageLoader extends ImageLoaderBase {
  /* Application context. */
  private Context context;
  /* Used with the {@link BitmapFactory} to decode images. */
  private BitmapFactory.Options decodeOptions;

  /**
   * Constructs a new {@link BitmapImageLoader}.
   *
   * @param gameContext
   *          An instance of  {@link GameContext} for this process.
   * @param context the application {@link Context}.
   */
  public BitmapImageLoader(GameContext gameContext, Context context) {
    super(gameContext);
    this.context = context;
    // One options object is shared by every decode this loader performs.
    this.decodeOptions = new BitmapFactory.Options();
    decodeOptions.inDither = false;
    // Without density scaling, decoded bitmaps keep the pixel size stored in the file.
    decodeOptions.inScaled = false;
    // Requests 32-bit pixels with alpha regardless of the source format.
    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
  }

  /** Loads the image payload depending on the asset scheme. */
  @Override
  protected void loadPayload(ResourceSlot slot) throws IOException {
    // Result code 0 carries the image, which is null when the stream could not be opened or
    // decoded.
    slot.onResult(0, loadBitmap(slot.getName()));
  }

  /** Completes the slot with result code 2 and {@code Boolean.FALSE}. */
  @Override
  public void loadData(ResourceSlot slot, Object position, ResourceRef ref) {
    // Saving is not supported, so every save completes as code 2 with FALSE.
    slot.onResult(2, Boolean.FALSE);
  }

  /** Returns a new empty image of the given dimensions. */
  @Override
  public Texture createEmptyImage(int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    return new BitmapImage(bitmap, this);
  }

  /** Decodes an image from the given range of a byte array. */
  @Override
  public Texture decodeImage(byte[] data, int offset, int length) {
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, decodeOptions);
    return (bitmap == null) ? null : new BitmapImage(bitmap, this);
  }

  /**
   * Creates a new image based of a pixel data and dimensions.
   * 
   * @param pixels
   *          an array for the color of each pixel in the image.
   * @param width
   *          the number of pixels in each horizontal line in the image.
   * @param height
   *          the number of pixels in each vertical column of the image.
   * @return the {@link Texture} for the given image.
   */
  @Override
  public Texture createImageFromPixels(int[] pixels, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    return new BitmapImage(bitmap, this);
  }

  /**
   * Decodes a {@link Bitmap} from the given {@link String}.
   *
   * @param url
   *          the asset path or URL of the image.
   * @return the image read from the given {@link String}, or null if it could
   *         not be opened or decoded.
   * @throws IOException
   *           if there is an IO exception during the operation
   */
  public BitmapImage loadBitmap(String url) throws IOException {
    final BitmapFactory.Options options = decodeOptions;
    InputStream is;
    // Names accepted by PreferenceKeys.isUrl are opened as app assets; every other name goes
    // through java.net.URL.
    if (PreferenceKeys.isUrl(url)) {
      is = AssetUtils.openAsset(context, url);
    } else {
      // A string with no known protocol throws MalformedURLException, which is an IOException.
      URL urlObject = new URL(url);
      is = urlObject.openConnection().getInputStream();
    }
    if (is != null) {
      // decodeOptions is assigned in the constructor and never cleared, so the options form is
      // always used here.
      Bitmap bitmap = (options == null) ? BitmapFactory.decodeStream(is) : BitmapFactory.decodeStream(is, null, options);
      is.close();
      // BitmapFactory returns null for data it cannot decode, which becomes a null result rather
      // than an exception.
      return (bitmap == null) ? null : new BitmapImage(bitmap, this);
    }
    return null;
  }

  /** Loads the resource depending on the scheme used. */
  @Override
  public void storeCached(ResourceSlot slot) throws IOException {
    String url = slot.getName();
    if (PreferenceKeys.isUrl(url)) {
      slot.onResult(0, loadBitmap(url));
    } else {
      // Code 1 is reported before the fallback runs, so the slot sees it first.
      slot.onResult(1, null);
      loadFallback(slot);
    }
  }

  /**
   * Creates a canvas rendering context for state 101; other states use the
   * default.
   *
   * @return a {@link CanvasRenderer} object to paint on for state 101.
   */
  @Override
  protected Object createInstance(int newState, int mask, Object data) {
    switch (newState) {
    // Only state 101 gets a canvas renderer; every other state falls through to the base behavior.
    case 101:
      return new CanvasRenderer(getFactory());

    }
    return super.createInstance(newState, mask, data);
  }
}
