/*
 * Turns the system limit-ad-tracking setting into a small flag for the host, but consults it only
 * while the scene state is 3. With no scene or any other state, getAdTrackingFlag returns 0, the
 * same value as a missing setting.
 */
package ads;

import android.app.Activity;
import android.provider.Settings;

import app.consent.PrivacyStatus;
import app.game.SceneInfo;
import app.host.GameHost;

public class AdTracking extends PrivacyStatus {
    public static int getAdTrackingFlag(GameHost gameHost) {
        SceneInfo sceneInfo = gameHost.getSceneInfo();
        return (sceneInfo != null && sceneInfo.getState() == 3) ? AdTracking.readLimitAdTracking(gameHost.getActivity()) : 0;
    }

    // 2 when ad tracking is allowed, 1 when it is limited, 0 when the setting is missing.
    public static int readLimitAdTracking(Activity activity) {
        int flag;
        try {
            // Any nonzero stored value counts as limited.
            int limited = Settings.Secure.getInt(activity.getContentResolver(), "limit_ad_tracking");
            flag = limited == 0 ? 2 : 1;
        } catch (Settings.SettingNotFoundException ignore) {
            flag = 0;
        }

        return flag;
    }

}
