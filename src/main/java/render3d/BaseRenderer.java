/*
 * Manages the device, configuration, output context and surface that a 3D renderer draws into, and
 * keeps two batch queues and a listener list for the objects it renders. The lifecycle hooks drive
 * the backend. onStart creates a device when there is none, picks a configuration from the stride
 * table and activates an output context when createContextOnStart is set. onPause and onStop
 * restore default bindings, release the surface and detach the context, and onPause also destroys
 * the device. Each FromHandles method converts raw handles through the backend and then calls its
 * typed counterpart, so both paths update the same active-state fields.
 */
package render3d;
import app.render.RenderContext;

import app.game.GameContext;
import app.render.CachedStateNode;
import app.render.RenderPipeline;
import batch.Listener;
import batch.Queue;
import batch.Renderable;
import app.config.AppConfig;
import core.Ticket;
import graphics.AbstractRenderer;
import gui.element.ImageLoaderBase;
import gui.element.Texture;
import app.collection.EntityList;

public abstract class BaseRenderer extends AbstractRenderer implements Renderable {
   /**
    * Holds layer slots by index; updateNode and load free a node's slot here before it gets a new
    * index, and onClear empties it.
    */
   protected Queue inputQueue = new Queue(this, 0, -1);
   /**
    * Filled through updateOutput; detachContext flushes its entries into listeners.
    */
   protected Queue outputQueue = new Queue(this, 1, -1);
   private EntityList listeners = new EntityList(128, 256);
   /**
    * Built once per renderer and used for every device, surface and context call.
    */
   private final AttributeData backend = this.createBackend();
   private int[] strideSizes;
   /**
    * Attribute list passed to selectConfig when a configuration is chosen.
    */
   private int[] strideTable;
   /**
    * Passed to the backend each time activateContext creates an output context.
    */
   private int[] offsetTable;
   private boolean startPending;
   private boolean started;
   /**
    * The configuration chosen by selectConfig or passed to activateContext; onPause keeps it, so
    * the next onStart reuses it with a new device.
    */
   private RenderState activeTarget;
   private Game activeDevice;
   private Material activeSurface;
   /**
    * When set, onPause and onStop restore the default bindings before anything is released.
    */
   private boolean renderPending;
   /**
    * Set by activateContext and cleared by detachContext; onPause detaches only while it is
    * non-null.
    */
   private LevelConfig currentOutput;
   /**
    * The window passed to the last createSurface.
    */
   private Object userData;

   /**
    * Empty; onBatch and onBatchEnd call it, so batches are ignored at this level.
    */
   static void noOp() {
   }

   /**
    * backend.initialize runs after the parent constructor. The strides become the attribute list
    * for config selection, and the offsets go to createOutput.
    */
   protected BaseRenderer(GameContext context, ImageLoaderBase imageLoader, RenderPipeline pipeline, int[][] formats, int[] strides, int[] offsets) {
      super(context, imageLoader, pipeline, formats);
      this.backend.initialize();
      this.strideSizes = strides;
      this.setTables(strides, offsets);
   }

   /**
    * Asks the backend how many configurations exist, then fills an array of that size with matches
    * for attributes and returns the first match. The count array serves as the out-parameter of
    * both calls. The backend must report at least one configuration, because configs[0] is read
    * without a check.
    */
   private static RenderState selectConfig(AttributeData backend, Game device, int[] attributes) {
      backend.queryFormats(device, new int[2]);
      int[] count = new int[1];
      backend.queryCount(device, null, 0, count);
      int total = count[0];
      RenderState[] configs = new RenderState[total];
      // fall back to the backend's default attributes when nothing matches
      if (!backend.selectFirst(device, attributes, configs, total, count) || count[0] == 0) {
         backend.selectFirst(device, backend.defaultConfigs(), configs, total, count);
      }

      return configs[0];
   }

   private final void setTables(int[] strides, int[] offsets) {
      this.strideTable = strides;
      this.offsetTable = offsets;
   }

   /**
    * Goes through reportError, so logError receives a null detail.
    */
   public final void checkGlError() {
      this.reportError("GfxSystem3DOGLES", "checkGLError");
   }

   /**
    * The returned value becomes the node's layer index in updateNode; it receives the node's
    * source texture and geometry codes.
    */
   protected abstract int computeLayer(Texture source, int anchorX, int anchorY, int widthCode, int heightCode, int angleCode, boolean flipped);

   /**
    * Called from the field initializer of backend, which runs before this constructor's body and
    * before any subclass field is initialized, so an override must not read subclass state.
    */
   protected abstract AttributeData createBackend();

   /**
    * Replaces the active surface reference without releasing the earlier one, so callers release
    * any previous surface first.
    */
   public Material createSurface(Game device, RenderState config, Object window) {
      this.activeSurface = this.backend.createSurfaceImpl(device, config, window, (Object)null);
      this.userData = window;
      return this.activeSurface;
   }

   /**
    * Uses the active device and configuration, so onStart or initContext must have set them.
    */
   public Material createSurfaceFor(Object window) {
      return this.createSurface(this.activeDevice, this.activeTarget, window);
   }

   /**
    * Converts both handles through the backend, then returns the backend handle of the new
    * surface.
    */
   public final Object createSurfaceFromHandles(Object owner, Object deviceHandle, Object configHandle, Object window) {
      Game device = this.backend.toGame(deviceHandle);
      RenderState config = this.backend.toRenderState(configHandle);
      return this.createSurface(device, config, window).getHandle();
   }

   /**
    * Disables the renderer and flushes the queued outputs into the listener list. It then sets
    * flag 16 on the render context when one exists and releases the output through the backend.
    * currentOutput is cleared even when a different output is passed in.
    */
   public void detachContext(Game device, LevelConfig output) {
      this.setEnabled(false);
      this.outputQueue.flushInto(this.listeners, false);
      Ticket target = (RenderContext)this.getRenderContext();
      if (target != null) {
         target.addFlags(16);
      }

      this.backend.releaseOutput(device, output);
      this.currentOutput = null;
   }

   public final void detachFromHandles(Object owner, Object deviceHandle, Object outputHandle) {
      this.detachContext(this.backend.toGame(deviceHandle), this.backend.toLevel(outputHandle));
   }

   /**
    * The new context replaces currentOutput without detaching an earlier one; the backend also
    * receives its default device and the offset table.
    */
   public LevelConfig activateContext(Game device, RenderState config) {
      this.activeTarget = config;
      AttributeData backend = this.backend;
      return this.currentOutput = backend.createOutput(device, config, backend.getDefaultDevice(), this.offsetTable);
   }

   public final Object activateFromHandles(Object owner, Object deviceHandle, Object configHandle) {
      Game device = this.backend.toGame(deviceHandle);
      RenderState config = this.backend.toRenderState(configHandle);
      return this.activateContext(device, config).getHandle();
   }

   public boolean releaseSurface() {
      return this.releaseSurfaceFor(this.activeDevice, this.activeSurface);
   }

   /**
    * activeSurface is cleared only when the released surface is the active one, so releasing some
    * other surface leaves it in place; the result comes from the backend.
    */
   public boolean releaseSurfaceFor(Game device, Material surface) {
      boolean released = this.backend.releaseSurfaceImpl(device, surface);
      if (surface == this.activeSurface) {
         this.activeSurface = null;
      }
      return released;
   }

   public final void releaseSurfaceFromHandles(Object owner, Object deviceHandle, Object surfaceHandle) {
      this.releaseSurfaceFor(this.backend.toGame(deviceHandle), this.backend.toMaterial(surfaceHandle));
   }

   /**
    * detail may be null, as reportError passes it.
    */
   public abstract void logError(String tag, String message, String detail);

   public abstract int mapPassIndex(int pass);

   /**
    * The backend's code for a vertex data type (0 byte, 128 unsigned byte, 1 short, 129 unsigned
    * short, 66 fixed point, 4 float).
    */
   public abstract int mapDataType(int type);

   /**
    * Same as mapDataType.
    */
   public final int attributeIndex(int type) {
      return this.mapDataType(type);
   }

   /**
    * InterleavedArray registers itself here in both constructors and removes itself in onDestroy.
    */
   public void addListener(Listener listener) {
      this.listeners.add(listener);
   }

   /**
    * The object types of the queues are made by the backend subclasses (0 textures, 1 buffers);
    * a type that reaches this level is unknown.
    */
   @Override
   public void genObjects(int type, int[] ids, int offset, int count) {
      throw new IllegalArgumentException("unknown object type " + type);
   }

   @Override
   public void releaseObjects(int type, int[] ids, int offset, int count) {
      throw new IllegalArgumentException("unknown object type " + type);
   }

   @Override
   public void onBatch(int mode, int[] data, int offset, int count) {
      noOp();
   }

   @Override
   public void onBatchEnd(int mode, int[] data, int offset, int count) {
      noOp();
   }

   /**
    * Runs the parent's clear first, then empties both queues.
    */
   @Override
   protected void onClear() {
      super.onClear();
      this.inputQueue.clear();
      this.outputQueue.clear();
   }

   /**
    * Tears down in the reverse order of onStart: bindings, surface, output context, then device.
    * Each step runs only when its object exists, and the device is destroyed last.
    */
   @Override
   protected void onPause() {
      super.onPause();
      if (this.renderPending) {
         this.updateBindings(false);
      }

      if (this.activeSurface != null) {
         this.releaseSurface();
      }

      if (this.currentOutput != null) {
         this.detachContext(this.activeDevice, this.currentOutput);
      }

      if (this.activeDevice != null) {
         this.backend.destroyContext(this.activeDevice);
         this.activeDevice = null;
      }

   }

   /**
    * A device and configuration are created only when missing, so state kept across onStop is
    * reused. The context is created here only when createContextOnStart is set, which
    * configureDefaults makes true. started is set only when startPending already is.
    */
   @Override
   protected final void onStart() {
      super.onStart();
      if (this.activeDevice == null) {
         this.activeDevice = this.backend.createDevice();
      }

      if (this.activeTarget == null) {
         this.activeTarget = selectConfig(this.backend, this.activeDevice, this.strideTable);
      }

      if (this.getConfig().getBoolean("createContextOnStart")) {
         this.activateContext(this.activeDevice, this.activeTarget);
      }

      if (this.startPending) {
         this.started = true;
      }

   }

   /**
    * Unlike onPause, this keeps the device and the selected configuration for the next onStart,
    * and detaches the context only under the same flag that made onStart create it.
    */
   @Override
   protected void onStop() {
      super.onStop();
      if (this.renderPending) {
         this.updateBindings(false);
      }

      if (this.activeSurface != null) {
         this.releaseSurface();
      }

      if (this.getConfig().getBoolean("createContextOnStart")) {
         this.detachContext(this.activeDevice, this.currentOutput);
      }

   }

   /**
    * Adopts a device supplied from outside and selects a configuration for it, replacing both
    * active fields; the previous device is not destroyed here.
    */
   public RenderState initContext(Game device) {
      this.activeDevice = device;
      this.activeTarget = selectConfig(this.backend, device, this.strideTable);
      return this.activeTarget;
   }

   public final Object initContextFromHandle(Object owner, Object deviceHandle) {
      Game device = this.backend.toGame(deviceHandle);
      RenderState config = this.initContext(device);
      return config.getHandle();
   }

   public void removeListener(Listener listener) {
      this.listeners.remove(listener);
   }

   public final void reportError(String tag, String message) {
      this.logError(tag, message, (String)null);
   }

   /**
    * add true enqueues the listener and false removes it; InterleavedArray uses true on its first
    * bind and false when destroyed.
    */
   public final void updateOutput(Listener listener, boolean add) {
      this.outputQueue.add(listener, add);
   }

   /**
    * These values are written after super.configureDefaults, so they override the parent's defaults. A
    * subclass that calls super first can still override them.
    */
   @Override
   protected void configureDefaults(AppConfig config) {
      super.configureDefaults(config);
      config.setInt("colorFormat", 2);
      config.setInt("vertexColorFormat", 2);
      config.setInt("imageColorFormatPreferred", 2);
      config.setBool("supportTextureTransform", true);
      config.setBool("createContextOnStart", true);
      config.setBool("supportAntialiasing", true);
      config.setBool("supportTrueColor", true);
      config.setBool("supportDithering", true);
      config.setBool("supportMipmapping", true);
      config.setBool("supportPerspectiveCorrection", false);
      config.setBool("supportLocalCameraLighting", true);
      config.setInt("maxLights", 8);
      config.setInt("maxViewportWidth", 256);
      config.setInt("maxViewportHeight", 256);
      config.setInt("maxViewportDimension", 256);
      config.setInt("maxSpriteCropDimension", 256);
      config.setInt("maxTransformsPerVertex", 2);
      config.setInt("numTextureUnits", 2);
      config.setInt("stereo3DType", 1);
   }

   /**
    * true passes the active surface in both surface positions together with the current output;
    * false passes the backend's default targets and default device, which onPause and onStop use
    * before releasing anything.
    */
   public boolean updateBindings(boolean bind) {
      if (bind) {
         AttributeData backend = this.backend;
         Game device = this.activeDevice;
         Material surface = this.activeSurface;
         return backend.updateState(device, surface, surface, this.currentOutput);
      } else {
         AttributeData backend = this.backend;
         return backend.updateState(this.activeDevice, backend.getDefaultTarget(), this.backend.getDefaultTarget(), this.backend.getDefaultDevice());
      }
   }

   public final void syncState() {
      this.backend.sync(this.activeDevice, this.activeSurface);
   }

   @Override
   protected final void updateNode(CachedStateNode node, boolean visible) {
      super.updateNode(node, visible);
      IndexedLayer layer = (IndexedLayer)node;
      int index;
      if (visible) {
         index = this.computeLayer(node.getSource(), node.getAnchorX(), node.getAnchorY(), node.getWidthCode(), node.getHeightCode(), node.getAngleCode(), node.isFlipped());
      } else {
         int previous = layer.getIndex();
         this.inputQueue.removeAt(previous);
         index = -1;
      }

      layer.setIndex(index);
   }

   /**
    * Uploads the node's texture now when it has none yet or is new (dirty 16); a texture it had is
    * deleted first.
    */
   public final void load(CachedStateNode node) {
      IndexedLayer layer = (IndexedLayer)node;
      if (layer.getIndex() == -1 || node.isDirty(16)) {
         // updateNode with true does not free the previous slot itself, so it is freed here before
         // a new index is computed.
         this.inputQueue.removeAt(layer.getIndex());
         this.updateNode(node, true);
         // Clearing bit 16 stops the next load from uploading again until the node is marked
         // dirty.
         node.clearDirty(16);
      }
   }
}
