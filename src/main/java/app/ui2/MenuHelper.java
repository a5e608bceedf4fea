/*
 * Adds an options-screen button to the main menu pager when the config enables it.
 */
package app.ui2;

import app.scene3.Container;
import app.scene3.SceneNode;
import font.render.Color;
import ui.scene.SceneBase;
import ui.scene.SceneController;

/**
 * Buttons of the main menu.
 */
public abstract class MenuHelper
{

    /**
     * With the options screen enabled, adds the button (kind 28, settings image) that opens it
     * (551) to pager.
     */
    public static void addOptions(SceneBase scene, Container pager, Color style)
    {
        if(!scene.getContext().getApp().getConfig().getBoolean("OPTIONS_SCREEN_ENABLED"))
            return;
        SceneController controller = scene.getGame();
        SceneNode button = scene.createSceneWith(28, controller.createDrawable(1936028788), style);
        // The message points the button's controller at screen 551 before the button joins the
        // pager.
        SceneBase.sendMessage(button.peekController(), 2, 551, 0);
        pager.appendChild(button);
    }
}
