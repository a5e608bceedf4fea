/*
 * Launcher shot. fire gives it a 2000 cooldown and places it half its velocity ahead of a point
 * 0.2 below the launch position. Each tick moves it straight along its aim, and then the base
 * checks ground and targets.
 */
package app.game.combat;

import app.geom.Transform;
import app.scene3.SceneNode;
import app.vecmath.Vector3;

public class LauncherWeapon extends CooldownWeapon {
    LauncherWeapon(BattleLevel battleLevel) {
        super(battleLevel, 20020);
        this.speed = 3.0f;
    }

    protected static void setVelocityVector(Vector3 velocity, Vector3 point, float angle, float lift, float speed) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Example: angle 0, speed 3 and lift 0.5 give (3, 0.5, 0) before the optional point is
        // added.
        velocity.set(cos * speed, lift, -sin * speed);
        if (point != null) {
            velocity.add(point);
        }
    }

    public static void computeLaunchOffset(Vector3 offset, Vector3 velocity, Vector3 point, float angle, float lift, float speed) {
        LauncherWeapon.setVelocityVector(velocity, point, angle, lift, speed);
        // Continuing the example, the offset is (1.5, 0.25, 0).
        offset.set(velocity.x * 0.5f, velocity.y * 0.5f, velocity.z * 0.5f);
    }

    @Override
    public void fire(Vector3 position, Vector3 point, float angle, float lift, SceneNode[] targets) {
        super.fire(position, point, angle, lift, targets);
        Transform transform = this.prepareMatrix();
        float heading = transform.getAxis(1);
        this.cooldown = 2000;
        Vector3 offset = Vector3.obtain();
        LauncherWeapon.computeLaunchOffset(offset, this.aim, point, heading, lift, this.speed);
        // This lowers the caller's own position vector, not a copy.
        position.y += -0.2f;
        offset.add(position);
        transform.setTranslationVec(offset);
        // Releases the vector taken by obtain, once the translation has been set from it.
        Vector3.releaseOne();
    }

    /**
     * The shot flies straight along its aim; the base's collision checks see the new position.
     */
    @Override
    protected void onStatusChanged(int elapsed) {
        if (this.cooldown != 0) {
            float factor = MathUtil.indexToFactor(elapsed);
            this.prepareMatrix().translate(1, this.aim.x * factor, this.aim.y * factor, this.aim.z * factor);
        }
        super.onStatusChanged(elapsed);
    }
}
