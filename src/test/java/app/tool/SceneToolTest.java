package app.tool;

import static org.junit.Assert.assertEquals;

import app.game.GameActivity;
import app.scene.GameWorldScene;
import game.LevelScreen;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The scene editor of a running level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SceneToolTest {

    /**
     * Nothing in the game raises the level's one-shot request (flag 4 of word 3) that opens the
     * editor when the game world shows; the test runs the world's toggle that the request runs.
     */
    @Test
    public void theEditorOpensOnTheRunningLevel() throws Exception {
        Device device = Device.start();
        GameActivity activity = (GameActivity) device.getActivity();
        // The advert consent, the main menu's play, the level picker's play.
        device.advance(5000);
        device.tap(400, 300);
        device.advance(1500);
        device.tap(400, 240);
        device.advance(4000);
        device.tap(760, 445);
        device.advance(2000);
        GameWorldScene world = (GameWorldScene) activity.getGameContext().getApp().getActiveScene().getActiveSprite();
        LevelScreen level = world.getWorldModel().getCurrentLevel();

        world.updatePanels();
        device.advance(1500);

        // The editor takes the level's events as its interactor.
        assertEquals(1, level.getInteractorCount());
    }
}
