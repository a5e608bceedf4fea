/*
 * Checks the privacy status the adverts receive at startup, taken either from the system's
 * limit-ad-tracking setting or from the consent answer given on screen and kept for the next
 * launch.
 */
package app.consent;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import app.game.GameActivity;
import launcher.Device;
import launcher.LogCapture;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdPrivacyTest {

    @Test
    public void limitedAdTrackingGivesTheAdvertsNonPersonalizedConsent() throws Exception {
        // Set before launch so that startup reads it.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 1);
        LogCapture log = LogCapture.start();
        Device.start();
        assertTrue(log.has("AdvertManager.setPrivacyStatus(): 1"));
    }

    @Test
    public void theConsentAnswerReachesTheAdvertsAndIsHandedOnAgainAtTheNextStart() throws Exception {
        LogCapture log = LogCapture.start();
        Device device = Device.start();
        device.advance(5500);
        Screens.tap(device, (GameActivity) device.getActivity(), 508, 80);
        device.advance(1000);
        assertTrue(log.has("AdvertManager.setPrivacyStatus(): 2"));
        device.finish();

        // A fresh capture after finish shows that status 2 is handed on again by the new launch
        // and is not left over from the first.
        LogCapture again = LogCapture.start();
        Device.start();
        assertTrue(again.has("AdvertManager.setPrivacyStatus(): 2"));
    }
}
