/*
 * Scene unit with a single child slot: attachTarget inserts a node at index 0, and getChild, its
 * ContentHolder accessor, reads index 0 back.
 */
package app.game.combat;

import app.graphics.ContentHolder;
import app.scene3.SceneNode;

public abstract class SlotUnit extends UnitBase implements ContentHolder {
    public SlotUnit(BattleLevel battleLevel, int typeId, int iconRes) {
        super(battleLevel, typeId, iconRes);
        // One child slot, for the content attachTarget puts there.
        this.setLayer(1, false);
    }

    @Override
    public final SceneNode getChild() {
        return this.getChildAt(0);
    }

    public void attachTarget(SceneNode sceneNode) {
        this.insertChild(0, sceneNode);
    }
}
