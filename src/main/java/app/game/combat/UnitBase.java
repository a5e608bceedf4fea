/*
 * Base scene node for combat units. Each instance owns its own UnitHandle, setActive does nothing
 * unless a subclass overrides it, and deactivateAll switches off every unit in a list.
 */
package app.game.combat;

import app.collection.EntityList;
import app.geom.Matrix4;
import app.scene3.SceneNode;
import app.texture.Texture;
import app.units.UnitHandle;

public abstract class UnitBase extends SceneNode {
    public static final Texture defaultDrawable = MathUtil.random;
    protected static final Matrix4 sharedBuffer = new Matrix4();
    private UnitHandle physics = new UnitHandle();
    protected byte flags;

    public UnitBase(BattleLevel light, int typeId, int iconRes) {
        super(light, typeId, iconRes);
    }

    static void deactivateAll(EntityList entityList) {
        // Walking from the end keeps the indices still to be visited valid if deactivation removes
        // entries from the list.
        for (int i = entityList.size() - 1; i >= 0; --i) {
            UnitBase unitBase = (UnitBase) entityList.get(i);
            if (unitBase == null) continue;
            unitBase.setActive(false);
        }
    }

    public void setActive(boolean active) {
    }

    public final UnitHandle getPhysics() {
        return this.physics;
    }
}
