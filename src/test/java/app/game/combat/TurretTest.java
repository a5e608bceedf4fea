/*
 * Enters a level from the main menu, takes a trail from the level's pool and adds smoke to it,
 * then checks that the smoke dies after four seconds and that the trail then leaves the level.
 */
package app.game.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.game.GameActivity;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The smoke trails of damaged enemies, particle systems of the running level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TurretTest {

    @Test
    public void aTrailsSmokeLivesFourSecondsThenTheTrailGoesBackToThePool() throws Exception {
        Device device = Device.startAtMainMenu();
        GameActivity activity = (GameActivity) device.getActivity();
        // The main menu's play, the level picker's play.
        Screens.tap(device, activity, 508, 1);
        device.advance(1500);
        Screens.tap(device, activity, 508, 4);
        // 2000 ms lets the picked level load before it is fetched.
        device.advance(2000);
        LevelScene level = (LevelScene) ((app.ui2.GameApp) activity.getGameContext().getApp().getGameApp())
                .getGameManager().getCurrentLevel();

        // As a damaged enemy takes one: a trail of the level's pool in its slot 5, smoke added.
        Turret trail = level.takeMissile();
        trail.setStage(1);
        // Each call adds one smoke particle, hence a live count of 2 two seconds later.
        trail.computeDamage(0, 10, 0);
        trail.computeDamage(0, 10, 0);
        device.advance(2000);
        assertEquals(2, trail.getLiveCount());
        assertSame(level.getChildAt(5), trail.getParent3());
        // Smoke lives 4 s; with none left the trail leaves the level for the pool.
        device.advance(2500);

        assertEquals(0, trail.getLiveCount());
        // The trail no longer has a parent once its last particle is gone.
        assertNull(trail.getParent3());
    }
}
