package app.scene;
import app.host.GameHost;

import app.scene3.SceneNode;
import ui.scene.ViewParams;

public class PanelHost extends NavigableScene {
    public PanelHost(GameHost game_, int sceneId_, int flags_, ViewParams parameters_) {
        super(game_, sceneId_, flags_, parameters_);
        getRootNode().setFlagsAt(2, 512);
    }

    @Override
    public SceneNode createView() {
        ViewParams creationParams = getInitialMode();
        // The view is a ScoreCounter, attached with no listener group.
        ScoreCounter result = (ScoreCounter)getStage()
                .createNodeWithArgs(524, 8, creationParams);
        result.onAttach(null, creationParams);
        return result;
    }

    @Override
    public void setChild(SceneNode animation) {
        super.setChild(animation);
        // The initial mode's target is appended to the counter after every base setChild().
        setChild2((SceneNode)getInitialMode().target);
    }

    public SceneNode getChild() {
        SceneNode panel = getCurrentChild();
        if (panel instanceof ScoreCounter) {
            return ((ScoreCounter)panel).childAt(0);
        }
        // Returns null whenever the current child is not a ScoreCounter.
        return null;
    }

    public void setChild2(SceneNode animation) {
        SceneNode panel = getCurrentChild();
        // refreshBounds() resets the count to 0, so after the append the count is 1.
        if (panel instanceof ScoreCounter) {
            ((ScoreCounter)panel).refreshBounds();
            panel.appendChild(animation);
        }
    }
}
