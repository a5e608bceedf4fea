package app.consent;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import launcher.Device;
import launcher.LogCapture;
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
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 1);
        LogCapture log = LogCapture.start();
        Device.start();
        assertTrue(log.has("AdvertManager.setPrivacyStatus(): 1"));
    }
}
