/*
 * A stage that makes the 2-D interface elements on its image-loader view, shares nodes by type and
 * id, and exposes the game context's font manager. createInstance handles element types 112 to 115
 * and passes every other type to Stage. findNode keeps one node per key in a table and reuses it
 * only while it is detached and not marked dirty, whereas createShared draws from the stage's pool
 * first. Setup runs initialize and then onCreate; teardown runs onDispose after the stage's own
 * release.
 */
package app.graphics;

import app.game.GameContext;
import app.render.RenderPipeline;
import app.scene3.SceneNode;
import app.scene3.Stage;
import font.render.Color;
import font.render.FontManager;
import gui.element.ImageLoaderBase;
import gui.element.Panel;
import gui.element.Slider;
import gui.element.Sprite;
import gui.element.TextElement;
import gui.element.TextLabel;
import gui.element.Texture;
import gui.element.TextureRegion;

import java.util.Hashtable;

/**
 * The stage of a user interface: besides the scene nodes it makes the 2-D elements (type 112 a
 * text label, type 113 a sprite, type 114 a filled box) on its view, which must be an image
 * loader, and it keeps the interface's fonts by id in the font manager. initialize runs once the
 * subclass is set up; onDispose runs when the stage releases its resources. Nodes asked for by
 * findNode are made once per (type, id) and handed out again while free.
 */
public abstract class ViewContext extends Stage {

   private final Surface surface;
   /**
    * Keyed by a Long built from type and id; the values are always scene nodes.
    */
   private final Hashtable shared = new Hashtable();

   public ViewContext(GameContext context, Entity view, Surface surface) {
      super(context, view);
      // The surface is fixed for the stage's whole life.
      this.surface = surface;
   }

   /** What the interface paints its background with. */
   public final Surface getSurface() {
      return surface;
   }

   /** The image loader the elements are made on. */
   protected final ImageLoaderBase getElementLoader() {
      // Throws ClassCastException if the view given to the constructor is not an ImageLoaderBase.
      return (ImageLoaderBase) getView();
   }

   public final RenderPipeline getPipeline() {
      // The pipeline is whatever getGroupView returns.
      return getGroupView();
   }

   @Override
   protected Object createInstance(int type, int subtype, Object args) {
      switch (type) {
         case 112:
            // Each element gets the loader, its type and subtype, and the int that getIntValue
            // reads from args with 0 and 0.
            return new TextLabel(getElementLoader(), type, subtype, getIntValue(args, 0, 0));
         case 113:
            return new Sprite(getElementLoader(), type, subtype, getIntValue(args, 0, 0));
         case 114:
            return new Slider(getElementLoader(), type, subtype, getIntValue(args, 0, 0));
         case 115:
            // A panel is a sprite showing one whole image, so it is of the sprite kind (113) that
            // widgets look for (NavigableScene's state sprite).
            return new Panel(getElementLoader(), 113, subtype, getIntValue(args, 0, 0));
         default:
            // Any other type is left to Stage.
            return super.createInstance(type, subtype, args);
      }
   }

   /** Runs once the interface is built; subclasses set themselves up here. */
   protected void initialize() {
      // The base does nothing but call onCreate, so an override must call super to keep onCreate
      // running.
      onCreate();
   }

   /** Registers the interface's image groups (see registerLayer); runs from initialize. */
   protected void onCreate() {
   }

   /** Runs when the interface lets go of its resources. */
   protected void onDispose() {
   }

   @Override
   protected void releaseResources() {
      // onDispose runs only after the stage's own release has returned.
      super.releaseResources();
      onDispose();
   }

   /**
    * A node of the type and id from the stage's pool, or a new one; null, unreported, when the
    * stage makes none of the type (a scene's optional child, as GameWorldScene's panel 592).
    */
   public Object createShared(int type, int id, Object args) {
      // The pool is asked first; only on a miss is a fresh object made, bypassing the pool.
      SceneNode pooled = getPool2().take(type, id);
      return pooled != null ? pooled : createObjectWithoutPool(type, id, args);
   }

   /**
    * The node of the type and id made before, while it is free (in no tree and not destroyed), or
    * a new one, kept for the next request. The scenes open at one time (a menu and the dialogs
    * over it) thus each get their own pager; an object that is not a node (a scene's transition
    * listener) is made new each time, as each scene drives its own.
    */
   public Object findNode(int type, int id) {
      // The type goes in the high 32 bits and the id in the low 32; the mask stops a negative id
      // from overwriting the type, so type 113 with id -1 gives 0x00000071FFFFFFFF.
      Long key = Long.valueOf(((long) type << 32) | (id & 0xffffffffL));
      Object found = shared.get(key);
      // A stored node is reused only while it has no parent and is not marked dirty; otherwise a
      // new object replaces it.
      if (!(found instanceof SceneNode) || ((SceneNode) found).getParent3() != null || ((SceneNode) found).isMarkedDirty()) {
         found = createObject(type, id);
         // Objects that are not nodes, and null, are never stored, so each request makes them
         // again.
         if (found instanceof SceneNode) {
            shared.put(key, found);
         }
      }
      return found;
   }

   /** A new object of the type and id, not shared. */
   public Object findPager(int type, int id) {
      // This bypasses the table, so two calls give two objects.
      return createObject(type, id);
   }

   public final SceneNode createNode(int type) {
      // The id defaults to 0.
      return createNode(type, 0);
   }

   /** A plain node (type 12) with the id. */
   public final SceneNode createEmptyNode(int id) {
      return createNode(12, id);
   }

   public final TextElement createText(int id) {
      return (TextElement) createObject(112, id);
   }

   public final TextElement createText() {
      return createText(0);
   }

   public final TextElement createTextElement() {
      // Same as createText(): a text element with id 0.
      return createText(0);
   }

   public final Sprite createSprite() {
      // A new sprite is made on each call; obtainSprite is the pooled form.
      return (Sprite) createObject(113, 0);
   }

   /** A panel (type 115): a sprite showing one whole image. */
   public final Panel createPanel() {
      return (Panel) createObject(115, 0);
   }

   /** A filled box (type 114) with the id, painted in its color. */
   public final Slider createSliderOfType(int id) {
      return (Slider) createObject(114, id);
   }

   public final Slider createSlider() {
      return createSliderOfType(0);
   }

   /** The surface as the source nodes are drawn with, or null when it is none. */
   public final RenderSource getRenderSource() {
      // Null unless the surface given to the constructor also implements RenderSource.
      return surface instanceof RenderSource ? (RenderSource) surface : null;
   }

   /** A sprite of the pool, or a new one. */
   public final Sprite obtainSprite() {
      // args is null; if the pool has no sprite, one is made without the pool.
      return (Sprite) createShared(113, 0, null);
   }

   /** A sprite showing the region's frames of the image at the scale, placed by the region. */
   public final Sprite createSprite(Texture image, TextureRegion region, float scale) {
      Sprite sprite = createSprite();
      // A fresh rectangle on each call holds the placement.
      app.geometry.Rectangle dest = new app.geometry.Rectangle();
      // The caller's scale multiplies the region's own: a scale of 2 and a region scale of 0.5
      // give 1.
      Sprite.setRegionBounds(region, scale * region.getScale(), dest);
      sprite.drawRegion(image, region, dest);
      return sprite;
   }

   public final FontManager getFontManager() {
      return getContext().getFontManager();
   }

   /**
    * A font from the family of the font manager: glyph flags pick the face, the style the size
    * from the manager's table, font flags mark it (1 refreshed with the others).
    */
   public final Color createFont(int glyphFlags, int style, int fontFlags) {
      FontManager fonts = getFontManager();
      // The size is passed as 0.0, and the language is the manager's current one.
      return fonts.createStyledFont(glyphFlags, style, 0.0F, fonts.getLanguage(), fontFlags);
   }

   public final void registerFont(int id, Color font) {
      // The id is boxed as an Integer key; getFont looks it up the same way.
      getFontManager().putFont(Integer.valueOf(id), font);
   }

   /** The font registered under the id, or null. */
   public final Color getFont(int id) {
      return getFontManager().getFontById(Integer.valueOf(id));
   }

   /** The font registered under the id; the name the screens use. */
   public final Color getColor(int id) {
      // A plain alias of getFont.
      return getFont(id);
   }
}
