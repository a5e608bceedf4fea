/*
 * Robolectric tests that launch the app through the Device harness and check what analytics writes
 * to the captured log, and what the session tracker keeps in its config across two launches.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.GameActivity;
import launcher.Device;
import launcher.LogCapture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AnalyticsTest {

    @Test
    public void theAppStartTheScreensOpenedAndTheStopReachTheLog() throws Exception {
        // Capture starts before the launch so that the start event is seen.
        LogCapture log = LogCapture.start();
        Device device = Device.start();
        // The two screen views are asserted only after 5000 ms of simulated time.
        device.advance(5000);
        assertTrue(log.has("Analytics.event(): App START 0"));
        assertTrue(log.has("Analytics.view(): /AppScreen.open/ScnImage"));
        assertTrue(log.has("Analytics.view(): /AppScreen.open/ScnMain"));
        device.finish();
        assertTrue(log.has("Analytics.stop()"));
    }

    @Test
    public void aSecondStartIsRunOneAndKeepsTheFirstStartTimeAndTheLastStop() throws Exception {
        Device first = Device.start();
        SessionTracker session = ((GameActivity) first.getActivity()).getGameContext().getSession();
        long firstStart = session.getConfig().getLong("AppStartTimeFirst");
        first.finish();

        // A new capture after the first run ends, so the START line asserted below comes from the
        // second launch only.
        LogCapture log = LogCapture.start();
        Device second = Device.start();
        SessionTracker again = ((GameActivity) second.getActivity()).getGameContext().getSession();
        // Runs count from 0, so the second launch is run 1, while the first-start time stays that
        // of run 0.
        assertEquals(1, again.getConfig().getInt("AppRunNumber"));
        assertEquals(firstStart, again.getConfig().getLong("AppStartTimeFirst"));
        assertTrue(again.getConfig().get("AppStopTimeLast") != null);
        assertTrue(log.has("Analytics.event(): App START 1"));
    }
}
