/*
 * Builds a scene node of a given type on a stage and records the actor that placed it, readable
 * through getSource.
 */
package app.consent;

import app.scene3.SceneNode;
import app.scene3.Stage;

/**
 * The icon node an actor places on a scene's overlay; it remembers the actor that placed it, so
 * that the overlay slot of the actor's layer can be told apart.
 */
public class PointerEvent extends SceneNode {
    private final ActorBase source;

    public PointerEvent(Stage stage, int type, ActorBase source) {
        super(stage, type);
        this.source = source;
    }

    public final ActorBase getSource() {
        return source;
    }
}
