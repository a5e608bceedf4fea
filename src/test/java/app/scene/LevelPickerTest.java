/*
 * Opens the level picker from the main menu and pages it forward and back, checking which buttons
 * each page shows. 508/4 is the play button and 508/127 pages forward. 508/126 appears on the
 * locked second level, and tapping it returns to the first level, where play shows again.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.game.GameActivity;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level picker (543): paging through the levels, the levels past the last ready one locked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelPickerTest {

    @Test
    public void nextAndPreviousPageThroughTheLevelsAndLaterOnesAreLocked() throws Exception {
        Device device = Device.startAtMainMenu();
        GameActivity activity = (GameActivity) device.getActivity();
        Screens.tap(device, activity, 508, 1);
        device.advance(1500);
        assertEquals(543, Screens.top(activity));
        // The first level is ready: it can be entered, and there is no previous level.
        assertNotNull(Screens.find(activity, 508, 4));
        Screens.tap(device, activity, 508, 127);
        device.advance(500);
        // The second level is past the last ready one: the lock shows and the play button does not.
        assertNull(Screens.find(activity, 508, 4));
        assertNotNull(Screens.find(activity, 508, 126));
        Screens.tap(device, activity, 508, 126);
        device.advance(500);
        assertNotNull(Screens.find(activity, 508, 4));
        // The picker is still open on the first level, and the activity has not been asked to
        // finish.
        assertFalse(activity.isFinishing());
    }
}
