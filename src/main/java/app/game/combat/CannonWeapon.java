/*
 * Cannon shell. fire starts it 0.1 below the launch position with a 2666 cooldown and an aim
 * vector built from the heading. Each tick moves it along that aim, with an extra drop, before the
 * base runs its collision checks.
 */
package app.game.combat;

import app.geom.Transform;
import app.scene3.SceneNode;
import app.vecmath.Vector3;

public class CannonWeapon extends CooldownWeapon {

    CannonWeapon(BattleLevel battleLevel) {
        super(battleLevel, 20024);
        this.speed = 3.0f;
        this.slotIndex = 10;
    }

    @Override
    public void fire(Vector3 position, Vector3 point, float angle, float lift, SceneNode[] targets) {
        super.fire(position, point, angle, lift, targets);
        Transform transform = this.prepareMatrix();
        float heading = transform.getAxis(1);
        this.cooldown = 2666;
        transform.setTranslation(position.x, position.y - 0.1f, position.z);
        float cos = (float) Math.cos(heading);
        float sin = (float) Math.sin(heading);
        float speed = this.speed;
        // Example: heading 0 and speed 3 give (3, lift, 0), which the point vector then shifts.
        this.aim.set(cos * speed, lift, -(sin * speed));
        this.aim.add(point);
    }

    @Override
    protected void onStatusChanged(int elapsed) {
        // Movement happens before super.onStatusChanged, so the collision checks see the new position. With
        // cooldown at zero, super.onStatusChanged is skipped too.
        if (this.cooldown != 0) {
            float factor = MathUtil.indexToFactor(elapsed);
            Transform transform = this.prepareMatrix();
            // Subtracting 0.016 from y adds a constant downward drift to every scaled step.
            transform.translate(1, this.aim.x * factor, (this.aim.y - 0.016f) * factor, this.aim.z * factor);
            super.onStatusChanged(elapsed);
        }
    }

}
