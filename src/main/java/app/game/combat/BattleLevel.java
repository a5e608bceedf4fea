/*
 * Builds a level's objects on demand. createInstance switches on the object type and hands off to
 * helpers that fetch M3G models and textures through the event bus. Each model file is parsed once
 * and cached by asset name in models, and every request gets its own copy from
 * DirtyFlags.instantiate. The explosion sphere and the enemies' shared data are built the first
 * time an explosion or enemy is made, then reused. The constructor registers the level loader and
 * one settings entry per enemy kind.
 */
package app.game.combat;

import java.util.Hashtable;

import app.draw.ListenerList;
import app.game.GameContext;
import app.prefs.PreferenceKeys;
import app.render.Camera;
import app.render.Mesh;
import app.render.MorphMesh;
import app.render.RenderPipeline;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.vecmath.Vector3;
import game.GameBaseState;
import game.GameStructLevel;
import game.ItemGroup;
import game.LevelGroup;
import gui.element.GridConfig;
import gui.element.Texture;
import gui.element.TextureRegion;
import text.TextLiteral;

/**
 * The world of the game: one level set holding the UnitTypes.count() levels, and the factory of
 * everything a level is made of. Object types:
 * <ul>
 * <li>2001 the running level (LevelScene) of the manager given as data, with a new camera that
 * becomes the context's;</li>
 * <li>20000 the sky of a level kind, kept at the camera;</li>
 * <li>20001 the terrain of a terrain group;</li>
 * <li>20002 the player's craft;</li>
 * <li>20004 a decoration of a deposit type;</li>
 * <li>20005 an explosion, 20007 a smoke trail;</li>
 * <li>20006 an enemy of a kind (TargetType);</li>
 * <li>20020 to 20027 the shots: 20020 the player's gun and the enemies' straight shots 20023,
 * 20025 and 20027, 20021 the homing missile, 20022 the burst rocket, 20024 the bomb and 20026 the
 * slow homing torpedo.</li>
 * </ul>
 * Models are read from the assets "Models/Sky&lt;kind&gt;", "Models/Enemy&lt;kind&gt;",
 * "Models/Deposit&lt;type&gt;" and "Models/Weapon&lt;n&gt;" (n = type - 20020), as M3G files; a
 * missing model leaves the object without one. Textures are "Textures/Land&lt;group&gt;",
 * "Textures/Sea" and "Textures/Smoke".
 */
public class BattleLevel extends GameBaseState {

    /** Resource type of M3G model files. */
    private static final int MODEL_RESOURCE = 8;
    /** Resource type of images. */
    private static final int IMAGE_RESOURCE = 2;

    /** The first scene node of each model file read, by asset name; null for missing files. */
    private final Hashtable models = new Hashtable();
    /**
     * The unit sphere shared by all explosions and enemies; it stays null until prepareShared
     * first runs.
     */
    private MorphMesh burstMesh;

    public BattleLevel(GameContext context) {
        // The level is drawn through its camera by the stereo layer, its view.
        super(context, new StereoLayer(context.getRenderer().getPipeline()));
        // The level definitions (resource type 18) are read by this game's loader.
        if (getLevelInfo() == null) {
            // Registered only while getLevelInfo is null; the loader is given this object as its
            // context after it is on the bus.
            LevelFileLoader levels = new LevelFileLoader(getEventBus());
            getEventBus().addLoader(levels);
            levels.setContext(this);
        }
        // Every enemy kind has its settings entry, found by (20006, kind).
        ListenerList settings = getListeners();
        // Adds one entry per name in TargetType.typeNames, with kinds numbered from 0, so adding a
        // name there adds its entry here.
        for (int kind = 0; kind < TargetType.typeNames.length; kind++) {
            settings.add(new TargetType(20006, kind));
        }
    }

    @Override
    protected int getRowCount(int gamemode) {
        // Every mode has exactly one row of levels.
        return 1;
    }

    @Override
    public int getSlotCount(int gamemode, int levelIndex, boolean isEnd) {
        // Each row has UnitTypes.count() slots, so the single level set holds every level.
        return UnitTypes.count();
    }

    @Override
    public GameStructLevel createMode(int mode) {
        return new Unit(mode);
    }

    /**
     * The level set: code 0, so it needs no grades to open, and product index levelIndex.
     */
    @Override
    protected ItemGroup createTile(int gamemode, int levelIndex, GameStructLevel[] cells) {
        // The display name is one-based: levelIndex 0 gives the set named "1".
        String name = Integer.toString(levelIndex + 1);
        return new ItemGroup(0, levelIndex, name, new TextLiteral(name), cells);
    }

    /**
     * An enemy of the kind, placed at position and made part of the level.
     */
    public Fighter createCannonSpawn(LevelScene scene, int kind, Vector3 position) {
        // The cast relies on type 20006 yielding a Fighter, which createInstance does.
        Fighter unit = (Fighter) createObject(20006, kind);
        unit.spawnAt(scene, position);
        return unit;
    }

    @Override
    protected Object createInstance(int type, int subtype, Object data) {
        switch (type) {
        case 2001: {
            // data must be a LevelGroup whose current cell is a Unit; any other object fails these
            // casts.
            LevelGroup manager = (LevelGroup) data;
            Unit unit = (Unit) manager.getCurrentCell();
            // Each level gets its own camera, which it keeps in its child slot 8.
            getContext().setCamera((Camera) getPipeline().createSimpleObject(402));
            return new LevelScene(this, unit, manager.createTracker(getContext()), unit.getTitle(), manager.getConfig());
        }
        case 20000:
            return modelNode("Models/Sky" + subtype);
        case 20001:
            // The land texture varies by terrain group, while every terrain shares the same sea
            // texture.
            return new Terrain(this, getPipeline(), loadTexture("Textures/Land" + subtype), loadTexture("Textures/Sea"));
        case 20002:
            return new Escort(this);
        case 20004:
            return modelNode("Models/Deposit" + subtype);
        case 20005:
            // The shared sphere must exist before the Explosion is made.
            prepareShared();
            return new Explosion(this);
        case 20006:
            prepareShared();
            // The Fighter keeps type 20006 and its kind, matching the TargetType entry the
            // constructor registered under that key.
            return withModel(new Fighter(this, 20006, subtype), "Models/Enemy" + subtype);
        case 20007:
            return createTrail();
        case 20020:
        case 20023:
        case 20025:
        case 20027:
            // These four types share one class but read separate model files; for example, 20023
            // reads Models/Weapon3.
            return withModel(new LauncherWeapon(this), weaponModel(type));
        case 20021:
            return withModel(new Ballista(this), weaponModel(type));
        case 20022:
            return withModel(new BurstTurret(this), weaponModel(type));
        case 20024:
            return withModel(new CannonWeapon(this), weaponModel(type));
        case 20026:
            return withModel(new Catapult(this), weaponModel(type));
        default:
            // All other types are left to the base state.
            return super.createInstance(type, subtype, data);
        }
    }

    private static String weaponModel(int type) {
        // For example, 20026 gives "Models/Weapon6".
        return "Models/Weapon" + (type - 20020);
    }

    /**
     * Attaches a copy of the model, when the file exists, as the unit's content.
     */
    private SlotUnit withModel(SlotUnit unit, String name) {
        SceneNode model = instantiate(name);
        // When the model is missing, no target is attached, and the unit is returned as it is.
        if (model != null) {
            unit.attachTarget(model);
        }
        return unit;
    }

    /**
     * A copy of the model, or an empty node when the file is missing.
     */
    private SceneNode modelNode(String name) {
        SceneNode model = instantiate(name);
        // Falls back to createNode(13, 0) instead of returning null for a missing file.
        return model != null ? model : createNode(13, 0);
    }

    private SceneNode instantiate(String name) {
        SceneNode template = loadModel(name);
        // The cached template itself is never handed out; callers only get the result of
        // DirtyFlags.instantiate on it.
        return template == null ? null : DirtyFlags.instantiate(template, getContext(), true);
    }

    /**
     * The first scene node of the model file, read once; null for a missing file.
     */
    private SceneNode loadModel(String name) {
        // containsKey tells a file already tried apart from one never asked for; a stored String
        // marks a missing file, hence the instanceof test.
        if (this.models.containsKey(name)) {
            Object known = this.models.get(name);
            return known instanceof SceneNode ? (SceneNode) known : null;
        }
        SceneNode template = null;
        // PreferenceKeys.build adds the m3g extension, and the loader's result is used only when
        // it is an object array.
        Object loaded = getEventBus().getResourceObject(PreferenceKeys.build(null, name, "m3g"), MODEL_RESOURCE);
        if (loaded instanceof Object[]) {
            Object[] nodes = (Object[]) loaded;
            // Only the first SceneNode in the file is kept; the loop stops as soon as one is
            // found.
            for (int i = 0; i < nodes.length && template == null; i++) {
                if (nodes[i] instanceof SceneNode) {
                    template = (SceneNode) nodes[i];
                }
            }
        }
        // A missing file is remembered too, so it is asked for only once.
        this.models.put(name, template != null ? (Object) template : name);
        return template;
    }

    private Texture loadTexture(String name) {
        // May return null; createTrail copes with that by using a 1 by 1 frame.
        return (Texture) getEventBus().getResourceObject(name, IMAGE_RESOURCE);
    }

    /**
     * Explosions draw a unit sphere, scaled and tinted per burst, for all three kinds. Enemies
     * get no overlay mesh: every kind has overlay speed 0, so none is drawn.
     */
    private void prepareShared() {
        // Built once; later calls return at once, so every enemy and explosion shares this one
        // mesh.
        if (this.burstMesh == null) {
            RenderPipeline pipeline = getPipeline();
            // Radius 1.0f with 8 rings.
            this.burstMesh = pipeline.createMeshFrom(Mesh.createSphereDefaultRings(pipeline, 1.0f, 8, 0, false, false, 0.0f));
            Explosion.setSharedModels(new MorphMesh[] {this.burstMesh, this.burstMesh, this.burstMesh});
            int kinds = TargetType.typeNames.length;
            // new float[kinds] starts at 0 for every kind, and each new float[0] row is empty.
            Fighter.setSharedData(this.burstMesh, new float[kinds], new float[kinds][0]);
        }
    }

    /**
     * A smoke trail showing the whole smoke texture, untinted.
     */
    private Turret createTrail() {
        Texture smoke = loadTexture("Textures/Smoke");
        // Without the texture, the frame falls back to 1 by 1, so the grid is never sized from a
        // missing image.
        int width = smoke != null ? smoke.getWidth() : 1;
        int height = smoke != null ? smoke.getHeight() : 1;
        // One column and one row, so the region covers the whole image.
        GridConfig frame = new GridConfig(0.0f, 0.0f, width, height, 1, 1, 0x24);
        TextureRegion region = new TextureRegion(new GridConfig(frame, width, height), frame);
        return new Turret(this, 20007, 0, region, smoke, -1);
    }
}
