/*
 * A scene root that keeps its camera, pinned flag and rotation flag across copies; tools, edit
 * level, change flag and clock start fresh in each copy. The clock moves through onStatusChanged,
 * which adds each delta with advance. resetTimer and restart set the clock back to zero, and
 * getElapsedTime and getDuration read the same counter. Edits run markChanged, then resetState,
 * which also drops the edit level to 0. hitTest works in world coordinates and reuses one static
 * scratch matrix shared by every instance.
 */
package app.scene3;

import app.collection.EntityList;
import app.geom.Matrix4;
import app.render.Camera;
import app.render.RotatedNode;
import app.vecmath.Vector3;
import input.Pointer;
import ui.scene2.Animator;

/**
 * The root node of a scene (a world, a level, a screen's model). It holds the camera the scene is
 * seen through, whether its rules let a game continue, and the tools that edit it with their edit
 * level. Input roots move nodes to where a pointer hits (hitTest).
 */
public class GameObject extends SceneNode {

   private static final Matrix4 scratch = new Matrix4();

   private Camera camera;
   private EntityList interactors;
   private int editLevel;
   private boolean changed;
   private boolean pinned;
   private boolean rotationEnabled = true;
   private int elapsed;

   public GameObject(Stage stage) {
      // Type 11 with options 0 is the default for a scene root.
      this(stage, 11, 0);
   }

   public GameObject(Stage stage, int type, int options) {
      super(stage, type, options);
   }

   /**
    * The camera is shared by reference with the source. Tools, edit level, changed and elapsed
    * keep their field defaults.
    */
   public GameObject(GameObject source) {
      super(source);
      this.camera = source.camera;
      this.pinned = source.pinned;
      this.rotationEnabled = source.rotationEnabled;
   }

   @Override
   public Object copy() {
      return new GameObject(this);
   }

   public final Camera getCamera() {
      return camera;
   }

   public void setCamera(Camera camera) {
      this.camera = camera;
   }

   /** The camera rig the scene is seen through: the camera's RotatedNode parent, or null. */
   public final RotatedNode getRotatedNode() {
      return camera == null ? null : RotatedNode.asRotatedNode(camera);
   }

   /** The scene's input root: its controller, an Animator (controller type 1) made on first use. */
   public final Animator getRoot() {
      // getControllerOrCreate makes controller type 1 on the first call; the result is cast to
      // Animator, so that controller must be an Animator.
      return (Animator) getControllerOrCreate(1);
   }

   /** Whether the scene's rules let a lost game be continued. */
   public boolean allowsContinue() {
      return true;
   }

   /**
    * Where the pointer points relative to inner: start receives inner's world position and out
    * the offset from there to the pointer's hit point. False when there is no node to move.
    */
   public boolean hitTest(Pointer pointer, SceneNode inner, Vector3 start, Vector3 out) {
      // Without a node there is nothing to move; start and out are left untouched.
      if (inner == null) {
         return false;
      }
      Matrix4 world = scratch;
      world.reset();
      // inner's world transform is built into the freshly reset scratch matrix, and its
      // translation becomes start.
      inner.resetTransform(world);
      world.getTranslationVec(start);
      pointer.applyTo(out);
      // out first holds the pointer's hit point and then the offset to it; inner at (2, 0, 0) with
      // a hit at (5, 1, 0) gives (3, 1, 0).
      out.set(out.x - start.x, out.y - start.y, out.z - start.z);
      return true;
   }

   /** Whether the scene stays put when its view turns. */
   public final boolean isPinned() {
      return pinned;
   }

   public void setPinned(boolean pinned) {
      this.pinned = pinned;
   }

   public final boolean isRotationEnabled() {
      return rotationEnabled;
   }

   public void setRotationEnabled(boolean enabled) {
      this.rotationEnabled = enabled;
   }

   /** Adds a tool that edits this scene; a tool is added once. */
   public void addInteractor(Object tool) {
      // The list is made on the first add, so scenes without tools carry none; addUnique keeps a
      // tool from being listed twice.
      if (interactors == null) {
         interactors = new EntityList(2, 2);
      }
      interactors.addUnique(tool);
   }

   public void removeInteractor(Object tool) {
      // Removing before any tool was added does nothing.
      if (interactors != null) {
         interactors.remove(tool);
      }
   }

   public final int getInteractorCount() {
      return interactors == null ? 0 : interactors.size();
   }

   public final int getEditLevel() {
      return editLevel;
   }

   /** How deep the tools edit: 0 is the scene itself. */
   public void setEditLevel(int level) {
      editLevel = level;
   }

   /** True when the scene was changed since the last resetState. */
   public final boolean hasChanges() {
      return changed;
   }

   public void markChanged() {
      changed = true;
   }

   /** Forgets the changes and goes back to editing the scene itself. */
   public void resetState() {
      // Both are cleared together, so afterwards hasChanges is false and tools edit level 0 again.
      changed = false;
      editLevel = 0;
   }

   /** Brings the scene's derived state up to date: the bounds of every node are refit. */
   public void flush() {
      // Delegates to reset, the same call SceneUtil.refresh makes on the root before marking it
      // dirty.
      reset();
   }

   /** Milliseconds the scene has run (see advance) since its timer was last reset. */
   public final int getElapsedTime() {
      return elapsed;
   }

   /** How long the scene has run; the clock of getElapsedTime. */
   public final int getDuration() {
      return elapsed;
   }

   public final void resetTimer() {
      elapsed = 0;
   }

   /** Moves the scene's clock on by amount milliseconds; every tick moves it by the tick's time. */
   public void advance(int amount) {
      // The counter is an int of milliseconds, so it overflows after about 24.8 days of running
      // without a reset.
      elapsed += amount;
   }

   @Override
   protected void onStatusChanged(int delta) {
      // super runs first, then the clock moves by the same delta, so a subclass overriding advance
      // sees every status change.
      super.onStatusChanged(delta);
      advance(delta);
   }

   /** Starts the scene over: its clock goes back to zero. */
   public void restart() {
      resetTimer();
   }

   /** Whether the scene may be left while it runs; a plain scene always may. */
   public boolean isInterruptible() {
      return true;
   }

   /** Called when the scene becomes the one being played; nothing here. */
   public void attach() {
   }
}
