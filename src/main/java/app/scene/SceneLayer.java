/*
 * A single-child scene node of type 501 that sets flag 32 in group 2 and calls setLayer(1, false).
 */
package app.scene;

import app.scene3.SingleChildNode;
import ui.scene.SceneController;

public class SceneLayer extends SingleChildNode {
    public SceneLayer(SceneController sceneController) {
        super(sceneController, 501, 0);
        setFlags(2, 32);
        setLayer(1, false);
    }
}
