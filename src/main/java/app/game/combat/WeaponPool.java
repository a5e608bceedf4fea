/*
 * Fixed ring of pre-created shots of one type. fire takes the slot at nextIndex and adds it to the
 * game's child group 2. Only if that succeeds does it fire the shot, advance the index and count
 * the shot. A shot that ends calls release, which detaches it and lowers shotCount, so shotCount
 * counts shots added but not yet released.
 */
package app.game.combat;

import app.scene3.SceneNode;
import app.vecmath.Vector3;

public class WeaponPool {
    protected SceneNode owner;
    public int typeId;
    public CooldownWeapon[] slots;
    protected LevelScene game;
    public int shotCount;
    private int nextIndex;

    public WeaponPool(LevelScene levelScene, SceneNode sceneNode, int typeId, int count) {
        this.typeId = typeId;
        this.owner = sceneNode;
        this.game = levelScene;
        this.slots = new CooldownWeapon[count];
        for (int i = 0; i < this.slots.length; ++i) {
            // typeId must create a CooldownWeapon subclass; otherwise the cast throws
            // ClassCastException.
            this.slots[i] = (CooldownWeapon) levelScene.getScene().createSimpleObject(typeId);
            this.slots[i].setPool(this);
        }
    }

    public void deactivateAll() {
        for (int i = 0; i < this.slots.length; ++i) {
            CooldownWeapon cooldownWeapon = this.slots[i];
            // Only shots attached to a parent are deactivated, so release never runs for a shot
            // that is not in the scene.
            if (cooldownWeapon.getParent3() == null) continue;
            cooldownWeapon.setActive(false);
        }
    }

    public final boolean fire(Vector3 position, Vector3 point, float angle, float lift, SceneNode[] targets) {
        CooldownWeapon cooldownWeapon = this.slots[this.nextIndex];
        int index = this.game.getChildAt(2).addChild2(cooldownWeapon);
        if (index != -1) {
            cooldownWeapon.fire(position, point, angle, lift, targets);
            ++this.nextIndex;
            if (this.nextIndex == this.slots.length) {
                // Example with three slots: the shots use 0, 1, 2 and then 0 again.
                this.nextIndex = 0;
            }
            ++this.shotCount;
            return true;
        }
        return false;
    }

    public boolean isReady() {
        if (this.slots.length == 0) {
            return false;
        }
        // Only the slot that fire would use next is checked, so another slot that is still cooling
        // down does not matter.
        CooldownWeapon cooldownWeapon = this.slots[this.nextIndex];
        return cooldownWeapon.isReady();
    }

    public void destroyAll() {
        for (int i = 0; i < this.slots.length; ++i) {
            CooldownWeapon cooldownWeapon = this.slots[i];
            cooldownWeapon.destroy();
        }
    }

    public final SceneNode getOwner() {
        return this.owner;
    }

    protected void release(CooldownWeapon cooldownWeapon) {
        this.game.getChildAt(2).removeChild(cooldownWeapon);
        --this.shotCount;
    }
}
