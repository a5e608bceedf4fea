/*
 * Checks the rate prompt's three answers. openPrompt shows screen 529 through a scene request
 * whose bundle carries a simple request for the main menu, which is where the prompt leads on to.
 * Rate must start a view intent for the game's store page and store Rated. Later must return to
 * the main menu and store nothing. Never must store Never. The stored answer is read from the
 * preferences' store under RateAppStatus.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.game.GameActivity;
import app.game.SceneConfig;
import app.game.SceneRequest;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import ui.scene.SceneArgs;

/** The rate-app prompt (529): rate opens the game's store page; later and never lead on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RatePromptTest {

    private Device device;
    private GameActivity activity;

    private void startAtPrompt() throws Exception {
        device = Device.startAtMainMenu();
        activity = (GameActivity) device.getActivity();
        openPrompt();
        assertEquals(529, Screens.top(activity));
    }

    /** Opens the prompt as a finished level does: in the place of the screen next, which it leads on to. */
    private void openPrompt() {
        SceneRequest next = SceneRequest.createSimpleRequest(521);
        activity.getGameContext().getApp().showScene(
                new SceneRequest(1, new SceneConfig(529, 0, new SceneArgs().withBundle(next))));
        device.advance(1500);
    }

    /** The screen the top scene was opened with (dialogs such as the consent may show over it). */
    private int mainScreen() {
        // The root sprite's type is the screen id the scene opened with, so a dialog shown over
        // the scene does not change it.
        return activity.getGameContext().getApp().getActiveScene().getRootSprite().getType();
    }

    private String rateStatus() {
        return activity.getGameContext().getApp().getPreferences().getStore().getString("RateAppStatus");
    }

    @Test
    public void rateOpensTheStorePageAndIsRemembered() throws Exception {
        startAtPrompt();
        Screens.tap(device, activity, 508, 64);
        device.advance(1000);
        // Robolectric's shadow of the application records every started activity, so the intent
        // can be read without leaving the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=app.game", intent.getDataString());
        assertEquals("Rated", rateStatus());
    }

    @Test
    public void laterClosesThePromptAndNeverIsRemembered() throws Exception {
        startAtPrompt();
        Screens.tap(device, activity, 508, 61);
        device.advance(1500);
        assertEquals(521, mainScreen());
        // Later saves nothing, so the prompt can be shown again, which the test then does.
        assertNull(rateStatus());
        openPrompt();
        Screens.tap(device, activity, 508, 62);
        device.advance(1500);
        // Never is saved, and the prompt still moves on to the main menu.
        assertEquals("Never", rateStatus());
        assertEquals(521, mainScreen());
    }
}
