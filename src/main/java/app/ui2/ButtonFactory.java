/*
 * Fills a container with one default button per cloud service, choosing the settings variant from
 * the app's SETTINGS_SCREEN_ENABLED flag.
 */
package app.ui2;

import app.scene3.Container;
import app.scene3.SceneNode;
import app.scene5.CloudServiceBase;
import font.render.Color;
import ui.scene.SceneBase;

/**
 * Buttons of the social settings.
 */
public abstract class ButtonFactory
{

    /**
     * Adds to container the default button of every cloud service (its settings button when the
     * settings screen is enabled, else its sign-in or home button). The buttons carry the
     * services' own images, so style is not applied to them.
     */
    public static void addDefaultButtons(SceneBase scene, Container container, Color style)
    {
        app.scene5.SceneNode cloud = scene.getContext().getCloud();
        // A scene without a cloud node gets no buttons.
        if(cloud == null)
            return;
        boolean settings = scene.getContext().getApp().getConfig().getBoolean("SETTINGS_SCREEN_ENABLED");
        // The loop runs over the first count children, so a count of 0 or less adds nothing.
        int count = cloud.isCloudClientEnabled();
        for(int i = 0; i < count; i++)
        {
            CloudServiceBase service = cloud.getChild(i);
            SceneNode button = service.createDefaultButton(scene, settings);
            // A service may return null, and then no button is added for it.
            if(button != null)
                container.appendChild(button);
        }
    }
}
