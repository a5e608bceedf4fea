/*
 * Checks that the Facebook cloud service turns a page address from the text resources into a
 * profile link ending in the page id 4242, and opens that link with ACTION_VIEW.
 */
package app.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.game.GameActivity;
import app.game.GameContext;
import app.scene5.CloudServiceBase;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FacebookLinkTest {

    @Test
    public void thePageAddressOpensAsTheAppsProfileLink() throws Exception {
        Device device = Device.start();
        GameContext context = ((GameActivity) device.getActivity()).getGameContext();
        // Overrides the page address text; its last path segment, 4242, becomes the profile id.
        context.getTextResources().put(1717725296, "https://www.facebook.com/pages/4242");
        CloudServiceBase facebook = context.getCloud().findChild("FACEBOOK");
        assertEquals("fb://profile/4242", facebook.getHomeUri());
        facebook.goHome();
        // Robolectric records started activities instead of launching them; this fetches the one
        // goHome started.
        Intent opened = shadowOf(device.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("fb://profile/4242", opened.getDataString());
    }
}
