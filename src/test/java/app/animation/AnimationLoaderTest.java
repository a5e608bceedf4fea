/*
 * Writes a model file and an animation XML into the app's files directory, loads the XML through
 * the resource bank as resource type 9, and checks the first animation's label, its target and its
 * mapping from global to local time.
 */
package app.animation;

import static org.junit.Assert.assertEquals;

import app.game.GameActivity;
import app.render.SortGroup;
import app.resource.ResourceBank;
import app.tag.M3gWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Entity animation files (resource type 9) load through the resource bank and play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AnimationLoaderTest {

    private static void write(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dpsf/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    @Test
    public void anAnimationFileLoadsItsEntityAndPlaysOverItsInterval() throws Exception {
        write("Anim/ship.m3g", M3gWriter.triangle(0xFFFF0000));
        // The XML ties label ship to file ship.m3g through the reference shipFile, and animation
        // fly to entity ship, active from 1000 to 3000 ms and looping.
        write("Anim/fly.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<animation>"
                + "<references><reference label=\"shipFile\" name=\"ship.m3g\" type=\"8\"/></references>"
                + "<entities><entity label=\"ship\" fileLabel=\"shipFile\"/></entities>"
                + "<animations><animation label=\"fly\" entityLabel=\"ship\" activeIntervalStart=\"1000\""
                + " activeIntervalFinish=\"3000\" repeatMode=\"loop\"/></animations></animation>")
                .getBytes(StandardCharsets.UTF_8));
        ResourceBank bank = ((GameActivity) Device.start().getActivity()).getGameContext().getResourceBank();

        Object[] animations = (Object[]) bank.getResourceObject("dpsf://Anim/fly.xml", 9);

        Capabilities fly = (Capabilities) animations[0];
        assertEquals("fly", fly.getLabel());
        assertEquals(7, ((SortGroup) fly.getTarget()).getHash());
        // Before the interval starts local time is 0; at 2500 it is 2500 - 1000 = 1500.
        assertEquals(0, fly.getLocalTime(500));
        assertEquals(1500, fly.getLocalTime(2500));
        // Past the end the loop wraps: (3500 - 1000) mod 2000 = 500.
        assertEquals(500, fly.getLocalTime(3500));
    }
}
