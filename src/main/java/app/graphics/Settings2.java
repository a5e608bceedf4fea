/*
 * A node container that acts as its own root node and canvas host, and counts the layers using it
 * through retain and releaseRef.
 */
package app.graphics;

import app.config.AppConfig;
import app.game.GameContext;
import app.ui.node.NodeContainer;

/**
 * A canvas host with its own settings; the view factories are of this kind.
 */
public abstract class Settings2 extends NodeContainer implements CanvasHost {

   private int users;

   public Settings2(GameContext context) {
      super(context);
   }

   /** The settings, filled with the host's defaults when it is made. */
   public final AppConfig getConfig() {
      // The config is whatever the container's getPool returns.
      return getPool();
   }

   @Override
   public NodeContainer getRootNode() {
      return this;
   }

   @Override
   public void retain() {
      users++;
   }

   @Override
   public void releaseRef() {
      // The count is only reported through getUserCount; nothing here acts when it reaches zero.
      users--;
   }

   /** The number of layers using this host. */
   public final int getUserCount() {
      return users;
   }
}
