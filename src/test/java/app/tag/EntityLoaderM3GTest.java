package app.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.GameActivity;
import app.prefs.PreferenceKeys;
import app.render.MorphMesh;
import app.render.SortGroup;
import app.render3d.Appearance;
import app.resource.ResourceBank;
import app.vecmath.Vector3;
import java.io.File;
import java.nio.file.Files;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** M3G model files (resource type 8) load through the game's resource bank into engine nodes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EntityLoaderM3GTest {

    /**
     * The file is written before the game starts, so it is already in place when the bank looks
     * for it. mkdirs creates the "dpsf" folder and any subfolder in the name, such as "Models".
     */
    private static ResourceBank bankWithFile(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dpsf/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        GameActivity activity = (GameActivity) Device.start().getActivity();
        return activity.getGameContext().getResourceBank();
    }

    @Test
    public void theShippedEnemyModelLoadsAsTheLevelAsksForIt() throws Exception {
        // No file is written here; the bank serves the model packaged with the game.
        ResourceBank bank = ((GameActivity) Device.start().getActivity()).getGameContext().getResourceBank();

        // PreferenceKeys.build joins the folder, name and extension into the path the level uses,
        // and 8 selects the model loader, which returns an array of loaded objects.
        Object[] objects = (Object[]) bank.getResourceObject(PreferenceKeys.build(null, "Models/Enemy0", "m3g"), 8);

        // For this model the group is the last object in the array, and its first child is the
        // mesh.
        SortGroup group = (SortGroup) objects[objects.length - 1];
        MorphMesh mesh = (MorphMesh) group.getChildAt(0);
        // Attribute 1 of the morph data holds the positions; this enemy model has four of them.
        assertEquals(4, mesh.getMorphData().getAttribute(1).getElementCount());
    }

    @Test
    public void aModelFileLoadsIntoAGroupHoldingTheMesh() throws Exception {
        ResourceBank bank = bankWithFile("Models/Test.m3g", M3gWriter.triangle(0xFFFF0000));

        Object[] objects = (Object[]) bank.getResourceObject("dpsf://Models/Test.m3g", 8);

        // The group is found by type rather than by position, so the test does not depend on the
        // loader's output order.
        SortGroup group = null;
        for (Object o : objects) {
            if (o instanceof SortGroup) {
                group = (SortGroup) o;
            }
        }
        // 7 is the user id that M3gWriter.triangle gives the group, and 2 is the y of its
        // placement at (1, 2, 3).
        assertEquals(7, group.getHash());
        Vector3 at = new Vector3();
        group.getMatrix().getTranslationVec(at);
        assertEquals(2f, at.y, 0f);
        MorphMesh mesh = (MorphMesh) group.getChildAt(0);
        // Three positions, the triangle's three vertices.
        assertEquals(3, mesh.getMorphData().getAttribute(1).getElementCount());
        // The diffuse colour passed to triangle, 0xFFFF0000, arrives as colour 1 of the
        // appearance's polygon mode.
        assertEquals(0xFFFF0000, ((Appearance) mesh.getAttributeSet(0)).getPolygonMode().getColor(1));
    }

    @Test
    public void aFileWithoutTheIdentifierLoadsNothing() throws Exception {
        byte[] data = M3gWriter.triangle(0xFFFF0000);
        // Changing one byte of the 12-byte identifier at the start of the file is enough for the
        // loader to reject it.
        data[1] = 'X';
        ResourceBank bank = bankWithFile("Models/Bad.m3g", data);

        Object value = bank.getResourceObject("dpsf://Models/Bad.m3g", 8);

        // Either result means no nodes were built: nothing at all, or the file's raw bytes.
        assertTrue(value == null || value instanceof byte[]);
    }
}
