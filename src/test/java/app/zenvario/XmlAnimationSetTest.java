/*
 * Compiles a small sprite XML set and checks the short arrays the sprite plays from. The set has
 * two 16 by 16 regions, one plain frame and one block frame, and two animations. The "spin"
 * animation lists each frame with its own duration; "still" takes a run of frames that share one
 * duration. A second test shows that a frame reference missing from the set makes the whole parse
 * return null.
 */
package app.zenvario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import app.sprite.SpriteData;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sprite animation XML compiles into the tables a sprite plays from. */
@RunWith(RobolectricTestRunner.class)
public class XmlAnimationSetTest {

    private static final String SET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sprites>"
            + "<materials><material label=\"sheet\" file=\"UI/sheet.png\"/></materials>"
            + "<regions><region label=\"r0\" material=\"sheet\" x=\"0\" y=\"0\" width=\"16\" height=\"16\"/>"
            + "<region label=\"r1\" material=\"sheet\" x=\"16\" y=\"0\" width=\"16\" height=\"16\"/></regions>"
            + "<frames><frame label=\"f0\" regLabel=\"r0\"/>"
            + "<frame_block labelStart=\"f1\" nFrames=\"1\" regLabelStart=\"r1\" anchor=\"HCENTER|VCENTER\"/></frames>"
            + "<animations><animation label=\"spin\" frames=\"f0-100,f1-50\" repeatMode=\"loop\"/>"
            + "<animation label=\"still\" frameLabelStart=\"f0\" nFrames=\"2\" frameDuration=\"40\"/></animations>"
            + "</sprites>";

    @Test
    public void aSetCompilesItsFramesAndAnimations() {
        SpriteData data = XmlAnimationSet.parse(SET.getBytes(StandardCharsets.UTF_8)).buildData();

        // Frames: count, offsets, then per frame its regions (region, transform, x, y); the
        // block frame is centred on its anchor.
        assertArrayEquals(new short[] {2, 3, 8, 1, 0, 0, 0, 0, 1, 1, 0, -8, -8}, data.getFrames());
        // Animations: count, offsets, then id (two parts), repeat mode, total time, frame count,
        // -2 and (frame, duration) pairs, or the shared duration and the frames.
        short[] animations = data.getAnimations();
        // The slice starts at spin's repeat mode: loop (1), total 150 (100 + 50), 2 frames, the -2
        // marker, then the pairs (0, 100) and (1, 50).
        assertArrayEquals(new short[] {1, 150, 2, -2, 0, 100, 1, 50}, java.util.Arrays.copyOfRange(animations, 5, 13));
        // "still" repeats with mode 0, totals 80 (2 × 40), has 2 frames, a shared duration of 40,
        // and frames 0 and 1, starting at f0.
        assertArrayEquals(new short[] {0, 80, 2, 40, 0, 1}, java.util.Arrays.copyOfRange(animations, 15, 21));
    }

    @Test
    public void anAnimationOfAFrameNotInTheSetFailsTheParse() {
        // f9 is not defined in the set, so the parse returns no set at all.
        assertNull(XmlAnimationSet.parse(SET.replace("f0-100", "f9-100").getBytes(StandardCharsets.UTF_8)));
    }
}
