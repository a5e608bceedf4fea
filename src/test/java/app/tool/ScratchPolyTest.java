package app.tool;

import android.view.KeyEvent;
import app.game.GameActivity;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import java.io.File;
import java.nio.file.Files;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScratchPolyTest {
    @Test
    public void poly() throws Exception {
        Device device = Device.start();
        GameActivity activity = (GameActivity) device.getActivity();
        device.advance(5000); device.tap(400, 300); device.advance(1500); device.tap(400, 180); device.advance(4000);
        device.newIntent("DEMO_WORLD_ENABLED"); device.advance(500); device.tap(760, 445); device.advance(2000);
        GameCore gc = (GameCore) activity.getGameContext().getApp();
        device.key(KeyEvent.KEYCODE_N); device.advance(1000); device.tap(770, 390); device.advance(500);
        device.key(KeyEvent.KEYCODE_N); device.advance(1000); device.tap(400, 300); device.advance(500);
        SceneNode g = app.scene3.DirtyFlags.findByName(gc.getCurrentWorld().getCurrentLevel(), 13, SceneTool.EDIT_GROUP);
        PolygonNode p = (PolygonNode) g.getChildAt(0);
        System.out.println("VERTS " + p.getVertexCount() + " active=" + p.peekController().isDirty2());
        device.drag(400, 300, 450, 320, 200, 16); device.advance(500);
        System.out.println("VERTS " + p.getVertexCount() + " active=" + p.peekController().isDirty2() + " " + p.getMatrix().getTranslationAxis(0));
        device.key(KeyEvent.KEYCODE_A); device.advance(500);
        System.out.println("VERTS " + p.getVertexCount());
        device.key(KeyEvent.KEYCODE_L); device.advance(500);
        device.key(KeyEvent.KEYCODE_S); device.advance(1000);
        System.out.println(new String(Files.readAllBytes(new File(activity.getFilesDir(), "dpsf/Level_1_01.xml").toPath())));
    }
}
