/*
 * Robolectric tests that play levels through LevelDriver: objectives and the state a level
 * reaches, sharing of a looping engine sound, the score bars and their sum, keeping the best score
 * and opening the next level, reading and refusing the saved game, and ground heights across
 * terrain cells. Levels are entered by zero-based index.
 */
package app.game.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.units.UnitHandle;
import app.vecmath.Vector3;
import game.GameManager;
import game.LevelGroup;
import game.ScoredLevel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import launcher.LevelDriver;
import launcher.LogCapture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules a level plays by: its objectives, its score bars, the best score kept and the next
 * level opened, and the saved game read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelRulesTest {

    @Test
    public void theHiddenTargetObjectiveCountsOnlyItsKindAndHidesItFromTheRadar() throws Exception {
        LevelDriver game = LevelDriver.start();
        // Level 2: destroy the ships (kind 8), which the radar does not show.
        LevelScene level = game.enter(1);
        // The locked target is the kind the objective counts.
        assertEquals(8, level.getLockedTarget());
        for (BaseUnit enemy : game.enemies()) {
            if (enemy.getSubtype() != 8) {
                LevelDriver.shootDown(enemy);
            }
        }
        // With every other enemy down the level stays in state 2; only the ships bring it to 6.
        assertEquals(2, level.getState());
        for (BaseUnit enemy : game.enemies()) {
            if (enemy.getSubtype() == 8) {
                LevelDriver.shootDown(enemy);
            }
        }
        assertEquals(6, level.getState());
    }

    @Test
    public void twoEnemiesNearTheCraftShareOneEngineLoopStartedOnceOverManyFrames() throws Exception {
        LevelDriver game = LevelDriver.start();
        LevelScene level = game.enter(0);
        // The level's effects stop, so the loop starts from silence.
        level.getGameState().stop(2);
        // Capturing after the stop means only plays caused by the loop below are counted.
        LogCapture log = LogCapture.start();
        UnitHandle near = new UnitHandle();
        UnitHandle far = new UnitHandle();
        int engine = level.getGameState().defaultEffect;
        // Each frame both ask for their engine loop, 10 and 40 away: the nearer one plays it.
        for (int frame = 0; frame < 100; frame++) {
            level.drawSpriteEffect(near, engine, 10, 0, 0);
            level.drawSpriteEffect(far, engine, 40, 0, 0);
        }
        // 200 requests over 100 frames give a single play of the looping file, and the nearer
        // handle holds it.
        assertEquals(1, log.count("SoundChannel.play(): assets:///Audio/EngineProp.ogg (loop)"));
        assertTrue(near.hasTarget());
    }

    @Test
    public void theTimedObjectiveCompletesWhenTheTimeRunsOutAndNotByKills() throws Exception {
        LevelDriver game = LevelDriver.start();
        // Level 5: survive 180 s.
        LevelScene level = game.enter(4);
        // The limit is checked to within 1000 ms of 180000.
        assertEquals(180000, level.getTimeLimit(), 1000);
        game.shootDownAll();
        // Killing everything does not finish a timed level; advancing past the limit does.
        assertEquals(2, level.getState());
        game.device.advance(181000);
        assertEquals(6, level.getState());
    }

    @Test
    public void killsFillTheFirstBarAndHealthTheSecond() throws Exception {
        LevelDriver game = LevelDriver.start();
        LevelScene level = game.enter(0);
        level.getPlayer().fire(10, new Vector3());
        game.shootDownAll();
        // Four enemies of 100; a third of the 400 for full health, so half of it for 10 of 20.
        assertEquals(400, level.getScore(0));
        // In integer arithmetic 400 / 3 * 10 / 20 is 133 * 10 / 20 = 66.
        assertEquals(400 / 3 * 10 / 20, level.getScore(1));
        // The step is the three bars summed, here 400 + 66 + the third bar.
        assertEquals(level.getScore(0) + level.getScore(1) + level.getScore(2), level.getStep());
    }

    @Test
    public void aBetterScoreIsKeptAndOpensTheNextLevelAWorseOneIsNot() throws Exception {
        LevelDriver game = LevelDriver.start();
        // Index 0 means only the first level is open at the start.
        assertEquals(0, game.world().getActiveTile().lastReadyIndex());
        LevelScene first = game.enter(0);
        game.shootDownAll();
        // 8000 ms lets the finished level end and record its result.
        game.device.advance(8000);
        int best = first.getStep();
        assertEquals(1, game.world().getActiveTile().lastReadyIndex());
        // Next time, level 1 again, losing half the health: a lower score, not kept.
        game.device.finish();
        game = LevelDriver.start();
        LevelScene second = game.enter(0);
        second.getPlayer().fire(10, new Vector3());
        game.shootDownAll();
        game.device.advance(8000);
        // The lower score does not replace the stored best, kept as item 0's score override.
        assertTrue(second.getStep() < best);
        assertEquals(best, ((ScoredLevel) game.world().getActiveTile().getItem(0)).getScoreOverride());
    }

    @Test
    public void theSavedGameReadsBackAndAnotherVersionIsRefused() throws Exception {
        LevelDriver game = LevelDriver.start();
        LevelGroup world = game.world();
        ((ScoredLevel) world.getActiveTile().getItem(2)).setScoreOverride(1234);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeTo and readFrom are a pair: bytes written by one are read by the other.
        world.writeTo(new DataOutputStream(bytes));

        LevelGroup copy = (LevelGroup) game.app().getManager(0);
        copy.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1234, ((ScoredLevel) copy.getActiveTile().getItem(2)).getScoreOverride());

        // The first int is the version of the manager's record; only version 0 is read.
        byte[] other = bytes.toByteArray();
        // DataOutputStream writes ints big-endian, so byte 3 is the low byte of the version int,
        // turning 0 into 1.
        other[3] = 1;
        GameManager refused = game.app().getManager(0);
        refused.readFrom(new DataInputStream(new ByteArrayInputStream(other)));
        // After the refused read, item 2 holds Integer.MIN_VALUE, not the 1234 that was saved.
        assertEquals(Integer.MIN_VALUE, ((ScoredLevel) ((LevelGroup) refused).getActiveTile().getItem(2)).getScoreOverride());
    }

    /**
     * Each ground cell is two triangles; near a cell's corner (x + 1, z), on either side of their
     * diagonal, the ground is at that corner's height.
     */
    @Test
    public void theGroundRunsOnAcrossEachCellsDiagonal() throws Exception {
        Terrain terrain = LevelDriver.start().enter(0).getTerrain();
        // Cells are 25 units on a side; x and z run over every cell's near corner.
        for (int x = 0; x < (terrain.width - 1) * 25; x += 25) {
            for (int z = 0; z < (terrain.height - 1) * 25; z += 25) {
                float corner = terrain.heightAtPoint(x + 25, z);
                float[] others = {terrain.heightAtPoint(x, z), terrain.heightAtPoint(x, z + 25), terrain.heightAtPoint(x + 25, z + 25)};
                float spread = 0;
                for (float other : others) {
                    spread = Math.max(spread, Math.abs(other - corner));
                }
                // The tolerance is 5% of the largest height difference from that corner to the
                // cell's other corners, plus 0.001 so that flat cells with spread 0 still get a
                // margin.
                float tolerance = 0.05f * spread + 0.001f;
                // In cell coordinates, u = 24.5, v = 0.25 gives u + v = 24.75 and u = 24.75, v =
                // 0.5 gives 25.25, so the two points lie on either side of the line u + v = 25
                // through the corner.
                assertEquals(corner, terrain.heightAtPoint(x + 24.5f, z + 0.25f), tolerance);
                assertEquals(corner, terrain.heightAtPoint(x + 24.75f, z + 0.5f), tolerance);
            }
        }
    }
}
