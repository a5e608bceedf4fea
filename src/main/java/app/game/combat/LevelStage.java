/*
 * Builds the game's single level group from the world, passing empty score-modifier and
 * named-value arrays and the level sets that levelSets takes from row 0 of the world.
 */
package app.game.combat;

import app.config.AppConfig;
import app.scene5.SceneNode;
import game.ItemGroup;
import game.LevelGroup;
import game.NamedValue;
import game.ScoreModifier;
import store.Store;

/**
 * The game manager of this game: one level set, the 40 levels of the world's grid, saved with the
 * preferences and synced with the cloud slot. It posts no scores of its own to leaderboards, so it
 * has no score bindings or presets.
 */
public class LevelStage extends LevelGroup {

    /**
     * Takes a copy of the world's level sets for game mode 0, building the grid first if needed.
     */
    public LevelStage(BattleLevel world, AppConfig preferences, SceneNode providers, Store store) {
        // levelSets is static because Java evaluates it inside the super call, before this object
        // exists.
        super(world, preferences, providers, new ScoreModifier[0], new NamedValue[0], store, levelSets(world));
    }

    private static ItemGroup[] levelSets(BattleLevel world) {
        // Must run before cloneRow, which reads row 0 of the grid it builds.
        world.ensureInit();
        return world.cloneRow(0);
    }
}
