/*
 * Converts between a level cell and the LevelData stored for it in a LevelGrid. On attach,
 * buildRenderState groups scene entities built from the nodes that getEntities returns, adds
 * shapes from collectShapes and a config built from the properties, and stores the sequence, grade
 * thresholds and exit links in the data. loadRenderState goes the other way through
 * applyRenderState and then sets flag 64. An overlay DrawList taken from the data is added as a
 * layer when the base layer is drawn.
 */
package game;

import anim.Animation;
import app.collection.EntityList;
import app.config.AppConfig;
import app.geometry.BoundingBox;
import app.leveldata.LevelData;
import app.leveldata.ShapeLevelData;
import app.scene3.SceneNode;
import data.Entity;
import app.draw.DrawList;
import app.draw.ListenerList;
import scene.SceneEntity;
import scene.Transform;
import shape.ShapeReference;
import text.DefaultFont;

public abstract class ShapedLevel extends ScoredLevel {

    private DrawList overlay;
    private String[] shapeIds;
    private String[] shapeLabels;

    private static String[] toStringArray(EntityList input) {
        // A null list gives null, and an empty list gives an empty array.
        if (input == null) {
            return null;
        }
        String[] result = new String[input.size()];
        input.toArray(result);

        return result;
    }

    @Override
    protected void drawBase(DrawList view, ListenerList r_config, ProgressTracker r) {
        super.drawBase(view, r_config, r);
        if (this.overlay != null) {
            view.addLayer(this.overlay);
        }
    }

    protected void collectShapes(LevelGrid level, EntityList list) {
    }

    protected LevelData buildRenderState(LevelScreen state) {
        LevelGrid layer = (LevelGrid) state.getScene();
        Entity renderer = layer.getEntity();

        SceneEntity[] sprites = null;
        // getEntities returns null unless overridden, in which case no entities are passed on.
        EntityList nodes = getEntities(state);
        if (nodes != null) {
            int sprite_count = nodes.size();
            EntityList accumulator = new EntityList(sprite_count);
            for (int i = 0; i < sprite_count; i++) {
                SceneNode node = (SceneNode) nodes.get(i);
                // Only nodes with children that yield at least one entity get a group entity
                // carrying the node's type, subtype and name; other nodes are dropped.
                if (node.getChildCount() > 0 && (sprites = createEntities(layer, node.getChildList())) != null) {
                    int typeId = node.getType();
                    int subTypeId = node.getSubtype();
                    SceneEntity copiedSprite = new SceneEntity(renderer, typeId, subTypeId, node.getName(), null, null);
                    copiedSprite.addChildren(sprites);
                    accumulator.add(copiedSprite);
                }
            }
            nodes = accumulator;
        }

        EntityList list = new EntityList(16);
        collectShapes(layer, list);
        // The LevelData gets a new AppConfig constructed from the properties, not the properties
        // object itself.
        LevelData multimap = layer.createLevelData(list.size() == 0 ? null : list, nodes, new AppConfig(getProperties()));
        multimap.setGameWorldSubType(getSequence());
        multimap.setScoreGrades(getGradeThresholds());
        multimap.setExitLevelIDs(getTileIndices());

        return multimap;
    }

    protected SceneEntity[] createEntities(LevelGrid level, EntityList nodes) {
        Entity renderer = level.getEntity();
        int count = nodes.size();
        EntityList res = new EntityList(count);

        for (int i = 0; i < count; i++) {
            SceneNode node = (SceneNode) nodes.get(i);
            if (node != null) {
                int typeId = node.getType();
                int subTypeId = node.getSubtype();
                SceneEntity entity = null;
                // Only focusable nodes become entities. The bounding box is passed only for nodes
                // that need layout, and the editable state comes from node flag 65536.
                if (node.isFocusable()) {
                    Transform transform = Transform.create((app.geom.Transform) node.getMatrix().copy());
                    BoundingBox box = node.needsLayout() ? node.getShape() : null;
                    String uid = null;
                    if (node instanceof ShapeReference) {
                        uid = ((ShapeReference) node).getShapeID();
                    }
                    SceneEntity sprite = new SceneEntity(renderer, typeId, subTypeId, node.getName(), transform, box);
                    if (uid != null) {
                        sprite.setAttribute("shapeID", uid);
                    }
                    sprite.setEditable(node.hasFlag(65536));
                    Animation animation = node.getAnimation();
                    if (animation != null) {
                        // Extras are applied only for nodes with an animation, and writeBuffer
                        // runs last, after the attributes are set.
                        applyShapeExtras(level, sprite, animation);
                    }
                    node.writeBuffer(sprite);
                    entity = sprite;
                }
                if (entity != null) {
                    res.add(entity);
                }
            }
        }

        int count2 = res.size();
        // Returns null rather than an empty array when no node yielded an entity, which
        // buildRenderState treats as nothing to group.
        if (count2 == 0) {
            return null;
        }
        SceneEntity[] result = new SceneEntity[count2];
        res.toArray(result);

        return result;
    }

    protected void applyShapeExtras(LevelGrid level, SceneEntity node, Animation animation) {
    }

    protected void applyRenderState(LevelData data, LevelGrid level) {
        // setGradeThresholds also sets the grade count to the loaded array's length.
        setSequence(data.getGameWorldSubType());
        setGradeThresholds(data.getScoreGrades());
        setTileIndices(data.getExitLevelIDs());
        data.copySettingsTo(getProperties());
        setOverlay(data.getTypes());
        if (data instanceof ShapeLevelData) {
            ShapeLevelData shapedata = (ShapeLevelData) data;

            // Each getShapeStore(null) call follows a different store getter: the image store for
            // the ids and the 3D data store for the labels. The pairs keep this order.
            shapedata.getImageStore();
            setShapeIds(shapedata.getShapeStore(null));

            shapedata.getDataStore3D();
            setShapeLabels(shapedata.getShapeStore(null));
        }
    }

    protected final void setShapeIds(EntityList list) {
        this.shapeIds = toStringArray(list);
    }

    protected final void setShapeLabels(EntityList list) {
        this.shapeLabels = toStringArray(list);
    }

    protected void setOverlay(DrawList list) {
        this.overlay = list;
    }

    @Override
    public void onAttach(LevelScreen level) {
        // Properties are set up first, because buildRenderState builds the data's config from
        // them.
        setupProperties(getProperties(), level);
        LevelGrid mapWorldSection = (LevelGrid) level.getScene();
        LevelData data = buildRenderState(level);
        mapWorldSection.storeLevel(mapWorldSection.getLevelPath(getLevelId(), true), data);
    }

    public final void loadRenderState(LevelData tree, LevelGrid level) {
        applyRenderState(tree, level);
        // A level that uses scores replaces the loaded thresholds with createGradeThresholds,
        // unless the data holds only a header.
        if (usesScore() && !tree.isHeaderOnly()) {
            resetGradeThresholds();
        }
        setFlag(64);
    }

    protected ShapedLevel(int levelId, DefaultFont strings) {
        super(levelId, strings);
    }

    protected ShapedLevel(ShapedLevel other) {
        // The fields are assigned by reference, so the copy shares the overlay and both arrays
        // with other.
        super(other);
        this.overlay = other.overlay;
        this.shapeIds = other.shapeIds;
        this.shapeLabels = other.shapeLabels;
    }
}
