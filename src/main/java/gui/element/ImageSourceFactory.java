/*
 * Abstract backend that ties an image loader to itself at construction, lazily builds one shared
 * DrawContext from that loader, and paints a renderable by pushing a surface, letting it draw, and
 * popping the surface. renderWith initializes the backend once, then makes a fresh view on every
 * call. onReset and releaseResources destroy the context so the next paint recreates it.
 */
package gui.element;

import app.config.AppConfig;
import app.game.GameContext;
import app.graphics.DrawContext;
import app.graphics.Layer;
import app.graphics.Renderable;
import app.graphics.Settings2;
import app.graphics.SurfaceOwner;
import input.InputManager;

/**
 * A graphics backend: it makes the view that shows a renderable on screen and paints its frames
 * through one draw context, which its image loader makes (object type 101).
 */
public abstract class ImageSourceFactory extends Settings2 implements SurfaceOwner {

   private final ImageLoaderBase imageLoader;
   private DrawContext renderContext;
   private Layer view;
   private boolean initialized;

   public ImageSourceFactory(GameContext context, ImageLoaderBase imageLoader) {
      super(context);
      this.imageLoader = imageLoader;
      // Runs while this object is still being constructed, so the loader holds its factory before
      // any subclass constructor body runs.
      imageLoader.attachSettings(this);
   }

   public final ImageLoaderBase getImageLoader() {
      return imageLoader;
   }

   /** Makes the platform view that shows source and feeds its input to handler. */
   protected abstract Layer createView(Renderable source, InputManager handler, int eventMask);

   /**
    * Shows scene: initializes the backend on first use and makes the view for it, which
    * getSurface then returns.
    */
   public void renderWith(Renderable scene, InputManager input, int flags) {
      // The flag is set before initialize runs, so an initialize that throws is not tried again on
      // the next call.
      if (!initialized) {
         initialized = true;
         initialize();
      }
      // Each call replaces the stored view; getSurface returns null until the first call.
      view = createView(scene, input, flags);
   }

   @Override
   public final Layer getSurface() {
      return view;
   }

   @Override
   protected final void configurePool(AppConfig pool) {
      super.configurePool(pool);
      // Runs after the base class has set up the same config.
      configureDefaults(pool);
   }

   /** Puts the backend's default settings; runs while the object is constructed. */
   protected void configureDefaults(AppConfig config) {
   }

   protected void initialize() {
   }

   /** The draw context frames are painted with, made on first use. */
   public final DrawContext getRenderContext() {
      if (renderContext == null) {
         // The loader is asked for object type 101 and the result is cast, so a non-DrawContext
         // result throws ClassCastException.
         renderContext = (DrawContext) imageLoader.createSimpleObject(101);
      }
      return renderContext;
   }

   /** Drops the draw context; the next frame makes a new one. */
   public void onReset() {
      if (renderContext != null) {
         renderContext.destroy();
         // Clearing the field makes the next getRenderContext build a new context, and makes a
         // second reset do nothing.
         renderContext = null;
      }
   }

   @Override
   public void drawLayer(Layer layer, Object target, Renderable listener) {
      DrawContext context = getRenderContext();
      context.onSurfacePushed(layer, target);
      listener.draw(context);
      // popSurface and afterRender run only when draw returns normally; if draw throws, the
      // surface stays pushed on the shared context.
      context.popSurface();
      afterRender();
   }

   /** Runs after each painted frame. */
   protected void afterRender() {
   }

   @Override
   protected void releaseResources() {
      super.releaseResources();
      onReset();
   }
}
