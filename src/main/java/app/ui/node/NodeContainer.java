/*
 * Abstract ObjectFactory built from a GameContext; Node keeps one as parent.
 */
package app.ui.node;

import app.game.GameContext;
import app.util.ObjectFactory;

public abstract class NodeContainer extends ObjectFactory {
    public NodeContainer(GameContext context) {
        super(context);
    }
}
