/*
 * Checks that merging a local and a cloud save keeps the higher score for each level. Two managers
 * take different scores for levels 0 and 1, and their save bytes are handed to SaveSerializer as
 * result kind 3. The merged bytes it leaves in the holder's third slot are then loaded into a
 * third manager and read back.
 */
package game;

import static org.junit.Assert.assertEquals;

import app.game.GameActivity;
import app.resource.ValueHolder;
import app.ui2.GameCore;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveMergeTest {

    private static ScoredLevel level(GameManager save, int index) {
        // The manager is treated as a LevelGroup, and a level is the item at that index on tile 0.
        return (ScoredLevel) ((LevelGroup) save).getTile(0).getItem(index);
    }

    @Test
    public void theCloudSaveMergeKeepsTheBestScoreOfEachLevel() throws Exception {
        Device device = Device.start();
        GameCore core = (GameCore) ((GameActivity) device.getActivity()).getGameContext().getApp();
        GameManager local = core.getManager(0);
        level(local, 0).setScoreOverride(500);
        level(local, 1).setScoreOverride(100);
        GameManager remote = core.getManager(0);
        level(remote, 0).setScoreOverride(200);
        level(remote, 1).setScoreOverride(900);

        // Both saves are serialised before the merge, so the scores set above are fixed into the
        // bytes.
        ValueHolder saves = new ValueHolder(local.readSaveBytes(), remote.readSaveBytes());
        // Result kind 3 takes the two saves from the holder and puts the merged bytes in its third
        // slot.
        new SaveSerializer(core.getContext().getResourceBank(), core).handleResult(null, 3, saves);

        GameManager merged = core.getManager(0);
        merged.writeSaveBytes((byte[]) saves.getThird());
        // Level 0 keeps the local 500 over the remote 200, and level 1 takes the remote 900 over
        // the local 100.
        assertEquals(500, level(merged, 0).getScoreOverride());
        assertEquals(900, level(merged, 1).getScoreOverride());
    }
}
