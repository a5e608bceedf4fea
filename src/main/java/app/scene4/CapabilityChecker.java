/*
 * Answers the interact and render checks by casting the action context to the app and asking its
 * game manager, used as a level group, about its result state.
 */
package app.scene4;

import app.game.ActionCheckBase;
import app.game.ActionContext;
import app.ui2.GameApp;
import game.LevelGroup;

public class CapabilityChecker extends ActionCheckBase {
    @Override
    public boolean canInteract(ActionContext actionContext) {
        return ((LevelGroup) ((GameApp) actionContext).getGameManager()).isResultUnset();
    }

    @Override
    public boolean canRender(ActionContext actionContext) {
        return ((LevelGroup) ((GameApp) actionContext).getGameManager()).tryInitResult();
    }
}
