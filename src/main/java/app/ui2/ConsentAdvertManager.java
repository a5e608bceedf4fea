/*
 * Turns a consent panel's code into the AdvertPrivacyStatus setting; the manager itself keeps no
 * answer, and codes that isConsentCode rejects change nothing.
 */
package app.ui2;

import app.consent.AdvertManager;
import app.consent.PrivacyStatus;
import app.game.GameContext;

/**
 * An advert manager that takes the player's ad consent from the consent panels of its menu:
 * panel 1610 allows personalized ads, panel 1611 non-personalized ads only. The answer is kept
 * in the settings (AdvertPrivacyStatus), which hand it on to the manager.
 */
public class ConsentAdvertManager extends AdvertManager
{
    public ConsentAdvertManager(GameContext context)
    {
        super(context);
    }

    /**
     * Takes the answer of consent panel code; other codes are ignored.
     */
    public void onConsent(int code)
    {
        if(!PrivacyStatus.isConsentCode(code, 0))
            return;
        // Every accepted code other than 1610 maps to the non-personalized status, so 1611 gives
        // PrivacyStatusNonPersonalized.
        String status = code == 1610 ? "PrivacyStatusPersonalized" : "PrivacyStatusNonPersonalized";
        context.getApp().getState().getSettings().applySetting("AdvertPrivacyStatus", status);
    }
}
