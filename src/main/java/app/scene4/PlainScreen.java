/*
 * An abstract overlay screen that only passes its constructor arguments through to ViewNode.
 */
package app.scene4;

import app.scene.HomeScene;
import ui.scene.SceneArgs;

public abstract class PlainScreen extends ViewNode {
    protected PlainScreen(HomeScene homeScene, int id, int layer, SceneArgs sceneArgs) {
        super(homeScene, id, layer, sceneArgs);
    }
}
