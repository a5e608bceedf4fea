/*
 * Drives a started game on a Device to get into a level. The app, world and level accessors cast
 * through the game context on every call, so they always reflect the current state. enter loads
 * the landmap textures once into LevelScene's static table, selects the level in the world group,
 * shows the scene and lets a second of game time pass. enemies reads the level's second child
 * list, and the shoot-down helpers work through that list.
 */
package launcher;

import app.collection.EntityList;
import app.game.GameActivity;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.game.combat.BaseUnit;
import app.game.combat.LevelScene;
import app.loader.AssetLoader;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import app.vecmath.Vector3;
import game.LevelGroup;
import gui.element.Texture;
import java.util.ArrayList;
import java.util.List;
import ui.scene.SceneArgs;

/**
 * The game started on a Device, with a level entered as the level picker enters it (its landmaps
 * loaded, the level selected in the world, the request for the game world run).
 */
public final class LevelDriver {

    public final Device device;
    public final GameActivity activity;

    private LevelDriver(Device device) {
        this.device = device;
        this.activity = (GameActivity) device.getActivity();
    }

    /** Starts the game, past its first frames. */
    public static LevelDriver start() throws Exception {
        return start(true);
    }

    /** Starts the game on a device with motion sensors or, with sensors false, a touch-only one. */
    public static LevelDriver start(boolean sensors) throws Exception {
        LevelDriver driver = new LevelDriver(Device.start(sensors));
        // Lets 500 ms of game time pass, so the first frames have run before a test uses the
        // driver.
        driver.device.advance(500);
        return driver;
    }

    public GameCore app() {
        return (GameCore) activity.getGameContext().getApp();
    }

    public LevelGroup world() {
        return (LevelGroup) app().getCurrentWorld();
    }

    public LevelScene level() {
        return (LevelScene) world().getCurrentLevel();
    }

    /** The screen on top: the top sprite of the top scene, its overlay sprite left out. */
    public int screen() {
        return Screens.top(activity);
    }

    /** Enters level index (from 0) of the level set and returns it, running. */
    public LevelScene enter(int index) {
        // The sprite table is static on LevelScene, so only an enter that finds it null loads
        // landMap0 to landMap39.
        if (LevelScene.getSprites() == null) {
            AssetLoader loader = activity.getGameContext().getAssetLoader();
            Texture[] maps = new Texture[40];
            for (int i = 0; i < maps.length; i++) {
                maps[i] = (Texture) loader.get(loader.request("Landmaps/landMap" + i, 2, 1, 1));
            }
            LevelScene.setSpriteTable(maps);
        }
        LevelGroup group = world();
        // Sets the world's active index to 0, then the sub index to the requested level.
        group.setActiveIndex(0);
        group.setSubIndex(index, true);
        SceneRequest request = new SceneRequest(1, new SceneConfig(556, 0, new SceneArgs()));
        request.setFlag(7);
        request.addFlag(2);
        app().showScene(request);
        // The scene request needs game time to take effect; level() then returns whatever level is
        // current.
        device.advance(1000);
        return level();
    }

    /** The enemies in play. */
    public List<BaseUnit> enemies() {
        List<BaseUnit> list = new ArrayList<>();
        EntityList group = level().getChildAt(1).getChildList();
        // Slots below limit may be empty (null); they are skipped, so the list holds only live
        // entries.
        for (int i = 0; i < group.limit(); i++) {
            if (group.get(i) != null) {
                list.add((BaseUnit) group.get(i));
            }
        }
        return list;
    }

    /** The enemy takes a hit it does not survive. */
    public static void shootDown(BaseUnit enemy) {
        enemy.fire(99, new Vector3());
    }

    /** Every enemy in play takes such a hit, until none is left. */
    public void shootDownAll() {
        // The list is rebuilt on each pass, and the loop also stops once the level's state is no
        // longer 2, even if enemies remain.
        while (!enemies().isEmpty() && level().getState() == 2) {
            for (BaseUnit enemy : enemies()) {
                shootDown(enemy);
            }
        }
    }

    /** The node of the type on the screen on top (a HUD widget of the game world). */
    public SceneNode hud(int type) {
        // Searches from the root sprite of whichever scene is active at the time of the call.
        return DirtyFlags.find(app().getActiveScene().getRootSprite(), type, -2);
    }
}
