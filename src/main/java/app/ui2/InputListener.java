/*
 * A scene manager that turns every non-base request carrying a SceneConfig into a GameScene built
 * from that config.
 */
package app.ui2;

import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneManager;
import ui.scene.SceneArgs;

/**
 * The scene manager of a GameCore app. Besides the base scene (0x76c) it makes the scene of every
 * screen request: a GameScene whose root sprite is the screen the request's config names.
 */
public class InputListener extends SceneManager
{
    public InputListener(GameCore app)
    {
        super(app);
    }

    @Override
    protected Object createInstance(int id, int flags, Object data)
    {
        // Both conditions must hold; the base id, or any other kind of data, falls through to the
        // base manager.
        if(id != 0x76c && data instanceof SceneConfig)
        {
            SceneConfig config = (SceneConfig)data;
            // The config's own id and flags become the root screen's, and missing layout data is
            // replaced by empty arguments.
            return new GameScene(this, id, flags, config, config.getId(), config.getFlags(), SceneArgs.orEmpty(config.getLayoutData()));
        }
        return super.createInstance(id, flags, data);
    }
}
