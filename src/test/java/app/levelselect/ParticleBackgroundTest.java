package app.levelselect;

import static org.junit.Assert.assertEquals;

import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.gpu.Gpu;

/** The main menu's background of drifting particles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParticleBackgroundTest {

    @Test
    public void theMenuBackgroundDrawsOneParticleThenASecondTwoSecondsLater() throws Exception {
        Device device = Device.start();
        // The main menu opens after the 4 s splash, its background with it.
        device.advance(4600);
        int first = Gpu.lastFrameDrawCalls();
        device.advance(2000);

        assertEquals(first + 1, Gpu.lastFrameDrawCalls());
    }
}
