/*
 * Extends the action context with one game manager, the world. Setting the world loads the
 * player's save under the context name, flushing the settings also saves the world when it has
 * pending changes, and several getters return that same world.
 */
package app.ui2;

import app.game.ActionContext;
import app.game.GameContext;
import app.game.GameScene;
import app.game.GameSettings;
import game.GameManager;

/**
 * The player state of a GameCore app: the settings and values of ActionContext, and the world
 * (the game manager) being played.
 */
public abstract class GameApp extends ActionContext
{
    private GameManager world;

    protected GameApp(GameContext context, String name, GameSettings settings)
    {
        super(context, name, settings);
    }

    public final GameManager getWorld()
    {
        return world;
    }

    /**
     * The world takes the player's saved game, when there is one.
     */
    public void setWorld(GameManager world)
    {
        this.world = world;
        if (world != null)
        {
            // The save is keyed by the player's name, the same key that flushSettings saves under.
            world.loadSave(getName());
        }
    }

    /**
     * Besides the settings and values, the world's progress is written when it changed.
     */
    @Override
    public void flushSettings()
    {
        // Settings and values are flushed first; a world that is null or has nothing pending is
        // then left alone.
        super.flushSettings();
        if (world != null && world.isPending())
        {
            world.trySave(getName());
        }
    }

    public final void clearWorld()
    {
        // Drops the world without saving it, so progress that was not flushed before this call is
        // not written.
        world = null;
    }

    /**
     * This getter and the next three all return the same world field as getWorld.
     */
    public final GameManager getGameManager()
    {
        return world;
    }

    public final GameManager getManager()
    {
        return world;
    }

    public final GameManager getLevelGroup()
    {
        return world;
    }

    public final GameManager getStage()
    {
        return world;
    }

    /**
     * The scene on top of the app, whose root scene the tools edit.
     */
    public final GameScene getServices()
    {
        return getContext().getApp().getActiveScene();
    }
}
