/*
 * Creates and toggles a light node layered above a game screen's content and pager.
 */
package app.ui2;

import app.scene3.SceneNode;
import ui.scene.SceneBase;

/**
 * The light of a game screen: a plain node over the screen whose alpha the screen fades.
 */
public abstract class LightUtil
{

    /**
     * Makes the light node (a plain scene node, type 12) and adds it to scene, after the slots of
     * its content (0) and its pager (1), so that it lies over them.
     */
    public static SceneNode createLightNode(SceneBase scene)
    {
        SceneNode light = scene.getGame().createNode(12, 0);
        // The index is at least 2, so the light never goes before the first two slots; for
        // example, a limit of 5 puts it at 5 and a limit of 0 puts it at 2.
        scene.insertChild(Math.max(2, scene.getChildList().limit()), light);
        return light;
    }

    /**
     * Shows or hides the light; a hidden light is not drawn at all.
     */
    public static void setNodeVisible(SceneBase scene, SceneNode light, boolean visible)
    {
        light.setVisible(visible);
    }
}
