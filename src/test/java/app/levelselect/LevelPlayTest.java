/*
 * Drives whole levels through LevelDriver on a simulated 800x480 landscape device, where
 * device.advance moves time forward so scenes, input and timers run. start creates the driver,
 * device and activity, and enter opens a level the way the picker does. Every test must call start
 * first, since all the helpers read the driver it sets. The assertions read raw numbers from the
 * game: screen ids, HUD node types, counters, and level states, which are 2 while playing, 6 once
 * won and 5 once failed.
 */
package app.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.game.GameActivity;
import app.game.combat.BaseUnit;
import app.game.combat.LevelScene;
import app.graphics.ViewContext;
import app.render.RenderElement;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import app.vecmath.Vector3;
import game.LevelGroup;
import game.ScoredLevel;
import java.util.List;
import launcher.Device;
import launcher.LevelDriver;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A level played in the game world (556): entered as the level picker enters it, steered, fired
 * at, won and lost, and its progress saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelPlayTest {

    /**
     * Set by start. Each helper below delegates to it, so none of them can run before start.
     */
    private LevelDriver game;
    private Device device;
    private GameActivity activity;

    private void start() throws Exception {
        start(true);
    }

    /** Starts on a phone with motion sensors or, with sensors false, on a touch-only device. */
    private void start(boolean sensors) throws Exception {
        // The sensors flag decides whether the simulated phone reports motion sensors, which in
        // turn picks the steering scheme the tests below check.
        game = LevelDriver.start(sensors);
        device = game.device;
        activity = game.activity;
    }

    private GameCore app() {
        return game.app();
    }

    private LevelGroup world() {
        return game.world();
    }

    private LevelScene level() {
        return game.level();
    }

    private int screen() {
        return game.screen();
    }

    private LevelScene enter(int index) {
        return game.enter(index);
    }

    private List<BaseUnit> enemies() {
        return game.enemies();
    }

    private void shootDownAll() {
        game.shootDownAll();
    }

    private SceneNode hud(int type) {
        return game.hud(type);
    }

    @Test
    public void enteringALevelOpensTheGameWorldOnItWithItsHud() throws Exception {
        start();
        // enter takes a zero-based index: 0 is level 1 and 5 is level 6, as the tests' comments
        // count them.
        LevelScene level = enter(0);
        assertEquals(556, screen());
        assertEquals(2, level.getState());
        assertNotNull(level.getPlayer());
        // Level 1: destroy every one of its four enemies; the radar shows them.
        assertEquals(4, enemies().size());
        assertNotNull(hud(612));
        // Level 1 has no missiles, bombs or shields, so no counter buttons.
        assertNull(hud(616));
        // The level is drawn under the HUD through its world's view, the stereo layer, which
        // took the level's camera.
        device.advance(100);
        RenderElement view = (RenderElement) ((ViewContext) level.getScene()).getRenderSource();
        assertSame(level.getCamera(), view.getTarget());
    }

    @Test
    public void aTapOfThePlayAreaFiresTheGun() throws Exception {
        start();
        LevelScene level = enter(0);
        assertEquals(0, playerShots(level));
        // (400,240) is the middle of the 800x480 screen, inside the play area. The 50 ms advance
        // lets the shot spawn.
        device.tap(400, 240);
        device.advance(50);
        assertEquals(1, playerShots(level));
    }

    /** The player's shots in flight (the enemies' shots fly in the same group). */
    private static int playerShots(LevelScene level) {
        int count = 0;
        // Child 2 of the level holds every shot, the enemies' ones too. Each shot is matched to
        // the player through its pool's owner, and null slots up to limit() are skipped.
        app.collection.EntityList shots = level.getChildAt(2).getChildList();
        for (int i = 0; i < shots.limit(); i++) {
            Object shot = shots.get(i);
            if (shot != null && ((app.game.combat.CooldownWeapon) shot).getPool().getOwner() == level.getPlayer()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theMissileBombAndShieldButtonsUseUpTheirCounts() throws Exception {
        start();
        // Level 6 carries 16 missiles, 2 bombs and 6 shields.
        LevelScene level = enter(5);
        // Each press takes one from its own count. 616 takes a missile (16 to 15), 615 a shield (6
        // to 5) and sets the craft shielded, and 614 a bomb (2 to 1).
        press(616);
        assertEquals(15, level.getSkillBCount());
        press(615);
        assertEquals(5, level.getRespawnCount());
        assertTrue(level.getPlayer().isShielded());
        press(614);
        assertEquals(1, level.getSkillCCount());
        // The last bomb flies 2666 ms; once it has, the button fires it and goes away.
        device.advance(3000);
        // 3000 ms outlasts the 2666 ms flight. Firing the last bomb brings the count to 0, which
        // removes node 614 from the HUD, so hud then returns null.
        press(614);
        assertEquals(0, level.getSkillCCount());
        assertNull(hud(614));
    }

    /** Taps the HUD's button where it shows on screen. */
    private void press(int button) {
        // The button is given by its HUD node type, and Screens.tap finds where it shows. The
        // extra 50 ms lets the press be handled before any count is read.
        Screens.tap(device, activity, button, 0);
        device.advance(50);
    }

    @Test
    public void onAPhoneTheAccelerometerSteersAndADragDoesNot() throws Exception {
        start();
        LevelScene level = enter(0);
        float heading = level.getPlayer().getHeading();
        // With sensors on, a drag from (400,240) to (100,240) must leave the heading within 0.01
        // of where it was.
        device.drag(400, 240, 100, 240, 200, 16);
        device.advance(500);
        assertEquals(heading, level.getPlayer().getHeading(), 0.01F);
        for (int i = 0; i < 10; i++) {
            // Ten tilt readings 50 ms apart give the craft half a second to turn, enough to move
            // the heading past 0.01.
            device.accelerometer(5, 0, 8);
            device.advance(50);
        }
        assertNotEquals(heading, level.getPlayer().getHeading(), 0.01F);
    }

    @Test
    public void onATouchOnlyDeviceADragLeftOfTheMiddleTurnsLeft() throws Exception {
        start(false);
        LevelScene level = enter(0);
        float heading = level.getPlayer().getHeading();
        device.drag(400, 240, 100, 240, 200, 16);
        device.advance(500);
        // Without sensors, a drag that ends left of the middle raises the heading, so a left turn
        // is a larger heading value.
        assertTrue(level.getPlayer().getHeading() > heading);
    }

    @Test
    public void shootingDownEveryEnemyCompletesTheLevelAndTheScoreScreenCounts() throws Exception {
        start();
        LevelScene level = enter(0);
        // shootDownAll removes all four enemies at once, which moves the level to state 6.
        shootDownAll();
        assertEquals(6, level.getState());
        // Four kills of 100 each in the first bar.
        assertEquals(400, level.getScore(0));
        // After 8000 ms the score screen 540 is up, and the level item's saved best equals the
        // level's step value.
        device.advance(8000);
        assertEquals(540, screen());
        int best = ((ScoredLevel) world().getActiveTile().getItem(0)).getScoreOverride();
        assertEquals(level.getStep(), best);
    }

    @Test
    public void healthAtZeroFailsTheLevelAndOpensTheFailedScreen() throws Exception {
        start();
        LevelScene level = enter(0);
        // A fire call of 20 with a zero vector is enough to bring the craft's health to zero,
        // which puts the level in state 5.
        level.getPlayer().fire(20, new Vector3());
        assertEquals(5, level.getState());
        device.advance(8000);
        assertEquals(539, screen());
        // The failed level is let go; retry enters a new one.
        assertNull(world().getCurrentLevel());
    }

    @Test
    public void theBackKeyPausesOverTheLevelAndContinueReturnsToItStillRunning() throws Exception {
        start();
        LevelScene level = enter(0);
        device.key(KeyEvent.KEYCODE_BACK);
        device.advance(1000);
        // The pause menu (536) is pushed over the game world, which keeps its level.
        assertEquals(536, screen());
        // A count of 2 means the pause menu is stacked over the game world and does not replace
        // it. After continue the count drops back to 1.
        assertEquals(2, app().getSceneCount());
        assertSame(level, level());
        // Under it the level stands still: its units stay where they are and no hit lands on the
        // craft, however long the pause.
        BaseUnit enemy = enemies().get(0);
        float enemyX = enemy.getMatrix().getTranslationAxis(0);
        float playerX = level.getPlayer().getPosition().x;
        // Health is read through getRange, as it is named.
        int health = level.getPlayer().getRange();
        // Ninety seconds gives moving units and shots plenty of time. Equality with zero tolerance
        // shows that nothing advanced while paused.
        device.advance(90000);
        assertEquals(enemyX, enemy.getMatrix().getTranslationAxis(0), 0);
        assertEquals(playerX, level.getPlayer().getPosition().x, 0);
        assertEquals(health, level.getPlayer().getRange());
        // Continue (508/41) goes back into the same level, still running.
        Screens.tap(device, activity, 508, 41);
        device.advance(1000);
        assertEquals(556, screen());
        assertEquals(1, app().getSceneCount());
        assertSame(level, level());
        assertEquals(2, level.getState());
        // It plays on: its units move again, and a tap of the play area fires the gun.
        assertNotEquals(enemyX, enemy.getMatrix().getTranslationAxis(0), 0);
        assertNotEquals(playerX, level.getPlayer().getPosition().x, 0);
        // The count is taken before the tap rather than assumed to be zero, because shots fired
        // before the pause may still be in flight.
        int shots = playerShots(level);
        device.tap(400, 240);
        device.advance(50);
        assertEquals(shots + 1, playerShots(level));
    }

    @Test
    public void theBestScoreAndTheNextLevelAreReadBackOnTheNextRun() throws Exception {
        start();
        LevelScene level = enter(0);
        shootDownAll();
        device.advance(8000);
        int best = level.getStep();
        // finish ends the first activity, so the second start sees only what was saved.
        // lastReadyIndex 1 means level 2 has become playable.
        device.finish();
        start();
        ScoredLevel first = (ScoredLevel) world().getActiveTile().getItem(0);
        assertEquals(best, first.getScoreOverride());
        assertEquals(1, world().getActiveTile().lastReadyIndex());
    }
}
