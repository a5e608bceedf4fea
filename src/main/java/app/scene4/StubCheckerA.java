package app.scene4;

import app.game.ActionCheckBase;
import app.game.ActionContext;
import app.game.GameApp;
import game.GameManager;

public class StubCheckerA extends ActionCheckBase {
    @Override
    public boolean canInteract(ActionContext ctx) {
        // The context must be a GameApp.
        GameManager gm = ((GameApp) ctx).getGameManager();
        gm.getNoop();
        throw null;
    }

    @Override
    public boolean canRender(ActionContext ctx) {
        GameManager gm = ((GameApp) ctx).getGameManager();
        gm.getNoop();
        throw null;
    }
}
