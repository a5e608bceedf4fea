/*
 * Draws a 235×129 radar panel: a fixed backdrop, one blip per enemy except the locked target, one
 * blip per projectile not owned by the player, and an arrow offset by the player's range. Blip
 * positions are offsets from the player rotated into the player's heading, so the map turns with
 * the player. setWorld must be called before rendering, because renderTo reads world and setWorld
 * reserves blip capacity. Each of the three sprite meshes has its own buffer, and onDestroy
 * releases all of them.
 */
package app.levelselect;

import app.collection.EntityList;
import app.game.combat.CooldownWeapon;
import app.game.combat.Escort;
import app.game.combat.Fighter;
import app.game.combat.LevelScene;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import render.SpriteMesh;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.scene3.SceneNode;
import app.vecmath.Vector3;
import gui.element.Texture;

public class MiniMap extends SceneNode implements NodeRenderer {
    /**
     * Scratch vector shared by every instance, used to read node positions during rendering.
     */
    private static final Vector3 TMP_POINT = new Vector3();
    private LevelScene world;
    private SpriteMesh background;
    private SpriteMesh blipSprite;
    private SpriteMesh arrowSprite;

    public MiniMap(HudScene scene, Texture backdrop, Texture blips, Texture pointer) {
        super(scene, 612);
        addFlags(2, 4);
        RenderPipeline pipeline = scene.getPipeline();
        // The backdrop region is 235×129, the same size applyFilter reports.
        background = pipeline.createSampler(1, 0x12);
        background.setBuffer(pipeline.createBuffer(9));
        background.addRegion(backdrop, 0.0F, 0.0F, backdrop.getWidth(), backdrop.getHeight(), 0, 0.0F, 0.0F, 235.0F, 129.0F, 0.0F, 0.0F, null);
        blipSprite = pipeline.createSampler(1, 0x12);
        blipSprite.setBuffer(pipeline.createBuffer(9));
        // Blip regions are cleared and refilled each frame in renderTo, all cut from this one
        // sheet.
        blipSprite.drawTexture(blips, 0, 0.0F, 0.0F);
        arrowSprite = pipeline.createSampler(1, 0x12);
        arrowSprite.setBuffer(pipeline.createBuffer(9));
        // The arrow uses the centered 8×12 region of its texture, drawn at 10×10.
        arrowSprite.addRegion(pointer, (pointer.getWidth() - 8) / 2, (pointer.getHeight() - 12) / 2, 8, 12, 0, 0.0F, 0.0F, 10.0F, 10.0F, 0.0F, 0.0F, null);
    }

    // Objects farther than 250 units are pinned to the map edge and drawn smaller.
    private void drawBlip(float dx, float dy, Texture sheet, int index) {
        float scale;
        int size;
        // distance holds the squared length, and 62500 is 250 squared. At offset (300, 400) the
        // length is 500, so scale is 50/500 = 0.1 and the blip lands 50 units out, the same radius
        // an object at exactly 250 gets with 0.2.
        float distance = (dx * dx) + (dy * dy);
        if (distance > 62500.0F) {
            scale = 50.0F / ((float) Math.sqrt(distance));
            size = 6;
        } else {
            scale = 0.2F;
            size = 8;
        }
        // Sheet cells are 8 pixels wide, so index picks column index*8. The position is centered
        // by subtracting half the drawn size.
        blipSprite.addRegion(sheet, index * 8, 0, 8, 8, 0, (int) (dy * scale) - size / 2, (int) (-dx * scale) - size / 2, size, size, 0.0F, 0.0F, null);
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox inner, BoundingBox outer) {
        outer.setFlat(0.0F, 0.0F, 235.0F, 129.0F);
        return outer;
    }

    @Override
    public void renderTo(DrawContext renderer, Transform transform, int paint) {
        Renderer3D gfx = (Renderer3D) renderer;
        Escort player = world.getPlayer();
        gfx.setLayerIndex(-1, paint);
        background.render(gfx, transform, paint);
        Texture sheet = blipSprite.getTexture();
        EntityList enemies = world.getChildAt(1).getChildList();
        EntityList projectiles = world.getChildAt(2).getChildList();
        int enemyCount = enemies.size();
        int shotCount = projectiles.size();
        Transform playerMatrix = player.getMatrix();
        Vector3 playerPos = player.getPosition();
        Vector3 point = TMP_POINT;
        // The rotation angle is the negated value from getAxis(1), and its cos and sin rotate each
        // world offset into the player's frame.
        double heading = -playerMatrix.getAxis(1);
        float cos = (float) Math.cos(heading);
        float sin = (float) Math.sin(heading);
        // The player's position is refreshed from the matrix translation before any offsets are
        // taken.
        playerMatrix.getTranslationVec(playerPos);
        // Last frame's blips are dropped before this frame's are added.
        blipSprite.reset();
        int scanned = 0;
        int probe = 0;
        // The backing array can contain null gaps, so probe skips nulls while scanned counts real
        // entries up to size. For example, [a, null, b] with size 2 ends at probe 3.
        SceneNode[] array = (SceneNode[]) enemies.toArray();
        while (scanned < enemyCount) {
            SceneNode ship = array[probe];
            if (ship == null) {
                probe++;
            } else {
                scanned++;
                probe++;
                // The locked target gets no blip; other enemies use sheet cell 0.
                if (ship.getId() != world.getLockedTarget()) {
                    ship.getMatrix().getTranslationVec(point);
                    float x = point.x - playerPos.x;
                    float y = point.z - playerPos.z;
                    // Offsets use world x and z, so height is ignored.
                    drawBlip(x * cos + y * sin, y * cos - x * sin, sheet, 0);
                }
            }
        }
        scanned = 0;
        int shotProbe = 0;
        array = (SceneNode[]) projectiles.toArray();
        while (scanned < shotCount) {
            SceneNode shot = array[shotProbe];
            if (shot == null) {
                shotProbe++;
            } else {
                scanned++;
                shotProbe++;
                shot.getMatrix().getTranslationVec(point);
                float x = point.x - playerPos.x;
                float y = point.z - playerPos.z;
                CooldownWeapon missile = (CooldownWeapon) shot;
                // The player's own projectiles are skipped, and ammoType chooses the sheet cell.
                if (missile.getPool().getOwner() != player) {
                    drawBlip(x * cos + y * sin, y * cos - x * sin, sheet, missile.ammoType);
                }
            }
        }
        // Child transform 1 is combined with the panel transform, then blips are offset to (63,
        // 65).
        Transform layer = transform.getChild(1);
        layer.applyTransform(transform);
        layer.translate(0, 63.0F, 65.0F, 0.0F);
        blipSprite.render(gfx, layer, paint);
        // The arrow offset grows by 5 per unit of player range from a base of 0x39.
        layer.translate(0, 0x39 + (player.getRange() * 5), 34.0F, 0.0F);
        arrowSprite.render(gfx, layer, paint);
        transform.setFlag(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The meshes are released after the superclass teardown.
        background.destroy();
        blipSprite.destroy();
        arrowSprite.destroy();
    }

    public void setWorld(LevelScene world) {
        this.world = world;
        // Capacity is the sum over enemies of their targeting slot count plus one; for example,
        // slot counts 3 and 0 reserve 5. Every non-null enemy is cast to Fighter.
        EntityList enemies = world.getChildAt(1).getChildList();
        int scanned = 0;
        int probe = 0;
        SceneNode[] array = (SceneNode[]) enemies.toArray();
        int enemyCount = enemies.size();
        int length = 0;
        while (scanned < enemyCount) {
            SceneNode ship = array[probe];
            if (ship == null) {
                probe++;
            } else {
                Fighter sentry = (Fighter) ship;
                scanned++;
                probe++;
                length += sentry.getTargeting().slots.length + 1;
            }
        }
        blipSprite.reserve(length);
    }
}
