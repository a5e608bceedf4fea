/*
 * Hosts a ScoreCounter built from the scene's parameters and places a node from those parameters
 * inside it. createView makes the counter and runs its onEvent so it is laid out. setChild then
 * resets the counter and appends the node held in the parameters' value, and getChild reads that
 * node back.
 */
package app.scene;

import app.scene3.SceneNode;
import ui.scene.ViewParams;

public class PanelHost extends NavigableScene {
    public PanelHost(HomeScene game_, int sceneId_, int flags_, ViewParams parameters_) {
        super(game_, sceneId_, flags_, parameters_);
        // Hit where its content is (masked flag 512, see SceneNode.renderEffects).
        setFlagsAt(2, 512);
    }

    @Override
    public SceneNode createView() {
        ViewParams creationParams = getParams();
        ScoreCounter result = (ScoreCounter)getOwner()
                .createObjectWith(524, 8, creationParams);
        result.onEvent(null, creationParams);
        return result;
    }

    @Override
    public void setChild(SceneNode animation) {
        super.setChild(animation);
        setChild2((SceneNode)getParams().value);
    }

    public SceneNode getChild() {
        SceneNode panel = getFirstChild();
        if (panel instanceof ScoreCounter) {
            // childAt reads from the counter's icon node, so this returns the first node appended
            // through setChild2; it is null when the first child is not a ScoreCounter.
            return ((ScoreCounter)panel).childAt(0);
        }
        return null;
    }

    public void setChild2(SceneNode animation) {
        SceneNode panel = getFirstChild();
        if (panel instanceof ScoreCounter) {
            ((ScoreCounter)panel).refreshBounds();
            panel.appendChild(animation);
        }
    }
}
