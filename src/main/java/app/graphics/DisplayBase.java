/*
 * Adds to the display node one settable reference to the SceneSurface of the home scene; getScene
 * returns null until setScene has been called.
 */
package app.graphics;

/**
 * The display that a platform host puts the game's layers on; the abstract display node of this
 * package under the name the hosts use.
 */
public abstract class DisplayBase extends SceneNode {

   private SceneSurface scene;

   /** The view the interface (the home scene) is made on; the platform sets it at start-up. */
   public final SceneSurface getScene() {
      return scene;
   }

   public void setScene(SceneSurface scene) {
      this.scene = scene;
   }
}
