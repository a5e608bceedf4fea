/*
 * Runs the demo world's scene editor through the game's own controls. Before each test, a device
 * is started at the main menu, play is tapped, the running activity gets the demo-world Intent,
 * and play is tapped on the level picker. The level and the editor are then read from the core for
 * the tests' assertions. The tests add, turn, copy, reorder and delete nodes in the editor's edit
 * group. One of them commits and reads back the level file that the commit writes.
 */
package app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.game.GameActivity;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import game.LevelScreen;
import launcher.Device;
import launcher.Screens;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scene editor of the demo world: turned on by an Intent to the running game, it opens with
 * the game world on the demo level, and its keys run its commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SceneToolTest {

    /**
     * Each test gets a fresh device, set up by openTheEditor.
     */
    private Device device;
    private GameActivity activity;
    private LevelScreen level;
    private SceneTool tool;

    /** The main menu's play, the demo world turned on, the level picker's play. */
    @Before
    public void openTheEditor() throws Exception {
        device = Device.startAtMainMenu();
        activity = (GameActivity) device.getActivity();
        // 1 is the argument Screens.tap takes for the main menu's play, and 4 below is the one for
        // the level picker's play.
        Screens.tap(device, activity, 508, 1);
        device.advance(1500);
        // The waits around the Intent let the level picker appear first and then react to the demo
        // flag before its play is tapped.
        device.newIntent("DEMO_WORLD_ENABLED");
        device.advance(500);
        Screens.tap(device, activity, 508, 4);
        device.advance(2000);
        GameCore app = (GameCore) activity.getGameContext().getApp();
        level = app.getCurrentWorld().getCurrentLevel();
        // The editor is found by searching from the active scene's active sprite.
        tool = (SceneTool) DirtyFlags.find(app.getActiveScene().getActiveSprite(), 574, -2);
    }

    /**
     * N opens the node list; a tap on its item (it spans the list, its corner at the lower right)
     * picks its polygon; N closes it.
     */
    private void pickThePolygon() {
        key(KeyEvent.KEYCODE_N);
        // While the list is open, screen 575 is on top; closing it returns to the editor's 556.
        assertEquals(575, Screens.top(activity));
        // The list's item spans the list with its corner at the lower right, so a tap near the
        // bottom right lands on it.
        device.tap(770, 390);
        device.advance(500);
        key(KeyEvent.KEYCODE_N);
        assertEquals(556, Screens.top(activity));
    }

    private void key(int code) {
        device.key(code);
        // Each key waits half a second so the editor handles it before the next one.
        device.advance(500);
    }

    private SceneNode editGroup() {
        // The edit group is looked up by name under the level each time, so counts and order
        // always come from the live scene.
        return DirtyFlags.findByName(level, 13, SceneTool.EDIT_GROUP);
    }

    @Test
    public void aNodeAddedAndTurnedIsInTheLevelFileTheCommitWrites() throws Exception {
        assertEquals(556, Screens.top(activity));
        assertTrue(tool.isEditing());
        assertEquals(1, level.getInteractorCount());

        pickThePolygon();
        // With the polygon picked, a tap in the scene adds one to the edit group.
        device.tap(400, 300);
        device.advance(500);
        assertEquals(SceneTool.POLYGON_TYPE, editGroup().getChildAt(0).getType());
        // W turns the selection back by the large angle (45 degrees), a typed E (shift, e) forward
        // by the small one (2 degrees), S commits.
        key(KeyEvent.KEYCODE_W);
        key(KeyEvent.KEYCODE_SHIFT_LEFT);
        key(KeyEvent.KEYCODE_E);
        // The 45-degree back turn and the 2-degree forward turn net to the 43 the saved file
        // holds.
        key(KeyEvent.KEYCODE_S);

        assertFalse(tool.isEditing());
        // The commit writes the demo level to Level_1_01.xml in the app's "dpsf" folder, which is
        // read back here as UTF-8.
        String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "dpsf/Level_1_01.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<sentity type=\"13\" subType=\"0\" stringID=\"EditLayer\">"));
        assertTrue(saved, saved.contains("<sentity type=\"117\""));
        assertTrue(saved, saved.contains("<rotation_angleaxis>43.0"));
    }

    /** The node list opened again closes on N and picks again; a tap with a selection clears it. */
    @Test
    public void theNodeListOpenedAgainPicksAgain() {
        pickThePolygon();
        device.tap(400, 300);
        device.advance(500);
        pickThePolygon();
        // The first placement is still selected, so this tap only clears the selection: the count
        // stays at 1 until the next tap adds a second node.
        device.tap(400, 300);
        device.advance(500);
        assertEquals(1, editGroup().getChildCount());
        device.tap(400, 300);
        device.advance(500);
        assertEquals(2, editGroup().getChildCount());
    }

    @Test
    public void copyAndPasteAddACopyFrontMovesItFirstAndDeleteTakesItOut() {
        pickThePolygon();
        device.tap(400, 300);
        device.advance(500);

        key(KeyEvent.KEYCODE_C);
        // The paste adds the copy after the original, as child 1.
        key(KeyEvent.KEYCODE_V);
        assertEquals(2, editGroup().getChildCount());
        // The editor's Front button (112) moves the selected copy before the first node.
        SceneNode copy = editGroup().getChildAt(1);
        Screens.tap(device, activity, 508, 112);
        device.advance(500);
        assertSame(copy, editGroup().getChildAt(0));
        // Delete removes the copy, which is still the selection; the level then reports changes,
        // since nothing has been committed.
        key(KeyEvent.KEYCODE_DEL);
        assertEquals(1, editGroup().getChildCount());
        assertTrue(level.hasChanges());
    }
}
