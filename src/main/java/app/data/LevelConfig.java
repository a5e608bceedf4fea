/*
 * Picks the root of a loaded entity and returns a copy of it, scanning the objects from the end so
 * the last scene node wins.
 */
package app.data;

import app.game.GameContext;
import app.scene3.SceneNode;
import app.ui.node.Node;

/**
 * Makes an entity whose loaded objects do not start with a scene node.
 */
public final class LevelConfig {
    private LevelConfig() {
    }

    /**
     * A copy of the entity's root: the last scene node of the objects, as a model file writes
     * every object before those that refer to it (its header comes first); the first object when
     * none is a scene node. The copy needs nothing from the game context.
     */
    public static Object instantiate(Node[] objects, GameContext context) {
        for (int i = objects.length - 1; i >= 0; i--) {
            if (objects[i] instanceof SceneNode) {
                return objects[i].copy();
            }
        }
        // Reached only when no element is a scene node; an empty array throws here.
        return objects[0].copy();
    }
}
