package app.data;

import app.game.GameContext;
import app.ui.node.Node;

/**
 * Makes an entity whose loaded objects do not start with a scene node.
 */
public final class LevelConfig {
    private LevelConfig() {
    }

    /**
     * A copy of the entity's first object, which holds the others it refers to. The copy needs
     * nothing from the game context.
     */
    public static Object instantiate(Node[] objects, GameContext context) {
        return objects[0].copy();
    }
}
