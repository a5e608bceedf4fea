/*
 * Opens a help screen as a child of the current screen when a help state exists.
 */
package app.ui2;

import font.render.Color;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;

/**
 * Shows the help screen (550) for a help state inside another screen.
 */
public abstract class HelpOverlay
{

    /**
     * Adds the help screen for helpState to scene as a child; nothing when there is no help
     * state. The help screen draws in its own style, so style is not applied to it.
     */
    public static SceneBase attach(SceneBase scene, Object helpState, Color style)
    {
        if(helpState == null)
            return null;
        SceneBase help = scene.createChild(550, 0, SceneArgs.of(helpState));
        // The help screen is opened against the parent scene before it is returned, so callers get
        // a screen that is already open.
        help.openWith(scene, -5);
        return help;
    }
}
