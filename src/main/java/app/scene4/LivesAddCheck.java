/*
 * An action check that allows both interaction and rendering only when the game manager has a
 * handler from getNoop. Both tests cast the context to GameApp, so any other context throws
 * ClassCastException.
 */
package app.scene4;

import app.game.ActionCheckBase;
import app.game.ActionContext;
import app.ui2.GameApp;
import game.GameManager;

public class LivesAddCheck extends ActionCheckBase {
    @Override
    public boolean canInteract(ActionContext ctx) {
        // The context must be a GameApp.
        GameManager gm = ((GameApp) ctx).getGameManager();
        // Lives are kept by the game manager's handler; without one there is nothing to add to.
        return gm.getNoop() != null;
    }

    @Override
    public boolean canRender(ActionContext ctx) {
        GameManager gm = ((GameApp) ctx).getGameManager();
        // Lives are kept by the game manager's handler; without one there is nothing to add to.
        return gm.getNoop() != null;
    }
}
