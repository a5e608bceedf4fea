package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameActivityTest {

    /** The screen on top: the top sprite of the top scene, its overlay sprite left out. */
    private static int screen(GameActivity activity) {
        GameScene scene = activity.getGameContext().getApp().getActiveScene();
        if (scene == null) {
            return -1;
        }
        for (int i = scene.getSpriteCount() - 1; i >= 0; i--) {
            ui.scene.SceneBase sprite = scene.getSpriteAt(i);
            if (sprite != scene.getOverlaySprite()) {
                return sprite.getType();
            }
        }
        return -1;
    }

    /** On a first run the advert consent shows over the main menu; back closes it. */
    @Test
    public void theSplashLeadsToTheMainMenuWhoseBackKeyAsksToExit() throws Exception {
        Device device = Device.start();
        GameActivity activity = (GameActivity) device.getActivity();
        device.advance(100);
        assertEquals(565, screen(activity));
        device.advance(5000);
        assertEquals(561, screen(activity));
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        assertEquals(521, screen(activity));
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        assertEquals(552, screen(activity));
    }

    /**
     * A screen opened over the main menu goes below the scene's overlay sprite (hidden, on top of
     * the sprites), which stays on the stack.
     */
    @Test
    public void theAdvertConsentOpensBelowTheOverlaySprite() throws Exception {
        Device device = Device.start();
        GameActivity activity = (GameActivity) device.getActivity();
        device.advance(5100);
        GameScene scene = activity.getGameContext().getApp().getActiveScene();
        assertEquals(3, scene.getSpriteCount());
        assertEquals(521, scene.getSpriteAt(0).getType());
        assertEquals(561, scene.getSpriteAt(1).getType());
        assertSame(scene.getOverlaySprite(), scene.getSpriteAt(2));
    }
}
