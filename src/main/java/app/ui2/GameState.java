/*
 * The concrete game app for one player slot; it adds nothing to GameApp's world handling.
 */
package app.ui2;

import app.game.GameContext;
import app.game.GameSettings;

/**
 * The state GameCore.createScreen makes for a player slot.
 */
public class GameState extends GameApp
{
    public GameState(GameContext context, String name, GameSettings settings)
    {
        super(context, name, settings);
    }
}
