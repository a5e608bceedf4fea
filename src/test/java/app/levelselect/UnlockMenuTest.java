/*
 * Builds an UnlockLevelsScene directly on a running game's context, without navigating to it, and
 * sends it an action event. The action on element 1612 must answer with the store's target id.
 * That element's panel must hold the unpaid unlock entry, and the remove_adverts entry in the same
 * panel must be promoted.
 */
package app.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.consent.ActionEvent;
import app.consent.MenuElement;
import app.game.GameActivity;
import app.game.GameContext;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UnlockMenuTest {

    @Test
    public void theUnlockMenuOffersTheUnpaidUnlockAndSendsItsProductPanelToTheStore() throws Exception {
        Device device = Device.start();
        // 5000 ms waits out the 4 s splash, so the app has an active scene to give the event as
        // its source.
        device.advance(5000);
        GameContext context = ((GameActivity) device.getActivity()).getGameContext();
        UnlockLevelsScene menu = new UnlockLevelsScene(context);
        int target = menu.runAction(new ActionEvent(context.getApp().getActiveScene(), 543, 1612, 0));
        assertEquals(MenuElement.storeTargetId, target);
        // Entries are looked up by product key under actor 1612.
        assertNotNull(menu.findElementByKey(menu.findActor(1612), "unlock_levels_first_40"));
        MenuElement removeAdverts = menu.findElementByKey(menu.findActor(1612), "remove_adverts");
        assertTrue(menu.isPromoted(removeAdverts.getElementId()));
    }
}
