/*
 * Adds only a copy override, so copies of a tiled node stay TiledNode instead of becoming a plain
 * SceneNode.
 */
package app.scene3;

/**
 * A node whose children are laid out as tiles (type 20); the plain scene node behaviour with its
 * own type.
 */
public class TiledNode extends SceneNode {

   public TiledNode(Stage stage, int type, int options) {
      super(stage, type, options);
   }

   protected TiledNode(TiledNode source) {
      super(source);
   }

   @Override
   public Object copy() {
      return new TiledNode(this);
   }
}
