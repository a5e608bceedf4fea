/*
 * Checks the main menu's particle background over simulated time by reading its private particles
 * array through reflection. particle returns slot i of that array, with null for an empty slot. x
 * reads the public float field x of one particle. After two simulated seconds, the first particle
 * must have moved and a second slot must be filled.
 */
package app.levelselect;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import app.game.GameActivity;
import app.graphics.ViewContext;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import launcher.Device;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu's background of drifting particles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParticleBackgroundTest {

    /** Particle i of the background (its private state: the job has no other outcome to read). */
    private static Object particle(ParticleBackground background, int i) throws Exception {
        Field particles = ParticleBackground.class.getDeclaredField("particles");
        particles.setAccessible(true);
        // Array.get reads the element whatever the array's component type, so the test does not
        // depend on the particle class.
        return Array.get(particles.get(background), i);
    }

    private static float x(Object particle) throws Exception {
        // getField finds only public fields, so the particle class has to keep x public for this
        // to work.
        return particle.getClass().getField("x").getFloat(particle);
    }

    @Test
    public void theMenuBackgroundsParticleDriftsAndASecondJoinsItAfterTwoSeconds() throws Exception {
        Device device = Device.start();
        GameActivity activity = (GameActivity) device.getActivity();
        // The main menu opens after the 4 s splash, its background with it; on a first run the
        // advert consent shows over it, which back closes.
        device.advance(5000);
        // Back is sent only when the consent (561) is on top, so the test works whether or not the
        // consent shows.
        if (Screens.top(activity) == 561) {
            device.key(KeyEvent.KEYCODE_BACK);
            device.advance(200);
        }
        // The HUD's shared background object (608) that the menu's overlay (503/1) draws.
        ParticleBackground background = (ParticleBackground) ((ViewContext) activity.getGameContext().getSceneController())
                .findNode(608, 0);
        Object first = particle(background, 0);
        float x = x(first);
        // At first only one particle exists, and slot 1 is still empty.
        assertNull(particle(background, 1));

        device.advance(2000);

        // The same particle object is read again, so a changed x shows that it moved and was not
        // replaced.
        assertNotEquals(x, x(first), 0f);
        assertNotNull(particle(background, 1));
    }
}
