/*
 * Base for pooled shots. fire records the launch angle and targets and activates the shot;
 * subclasses then set the cooldown and aim and move the shot each tick. onStatusChanged counts the
 * cooldown down and tests terrain and targets. However a flight ends, it goes through
 * setActive(false), which zeroes the cooldown, hands the shot back to its WeaponPool and updates
 * its physics handle.
 */
package app.game.combat;

import app.geom.Transform;
import app.scene3.SceneNode;
import app.units.UnitHandle;
import app.vecmath.Vector3;

/**
 * Pooled shot that stays in flight until its timer runs out, it hits the ground or it hits one of its targets.
 */
public abstract class CooldownWeapon extends SlotUnit {
    protected int slotIndex;
    public int ammoType;
    protected Vector3 aim;
    protected int cooldown;
    protected float speed;
    protected SceneNode[] targets;
    protected boolean firing;
    private WeaponPool pool;
    /**
     * These scratch vectors are static and shared by every instance, so their contents hold only
     * within a single call.
     */
    protected static final Vector3 scratchA = new Vector3();
    protected static final Vector3 scratchB = new Vector3();
    protected static final Vector3 scratchC = new Vector3();
    protected static final Vector3 scratchD = new Vector3();

    CooldownWeapon(BattleLevel battleLevel, int typeId) {
        super(battleLevel, typeId, 0);
        this.aim = new Vector3();
        this.slotIndex = 1;
        this.cooldown = 0;
        this.ammoType = 1;
        setBits(2, 128);
        this.firing = false;
    }

    @Override
    public void setActive(boolean flag) {
        super.setActive(flag);
        if (!flag) {
            this.cooldown = 0;
            // setPool must have been called before deactivation. release detaches the shot from
            // the scene and lowers the pool's shot count.
            this.pool.release(this);
            UnitHandle.updateIfPresent(this.getPhysics());
        }
    }

    public void fire(Vector3 position, Vector3 point, float angle, float lift, SceneNode[] targets) {
        this.prepareMatrix().setFloatAt(1, angle);
        this.targets = targets;
        // The cooldown is not set here. Subclasses set it after calling super.fire, and until they
        // do, isReady stays true.
        this.setActive(true);
    }

    public boolean isReady() {
        return this.cooldown == 0;
    }

    public final WeaponPool getPool() {
        return this.pool;
    }

    public void setPool(WeaponPool weaponPool) {
        this.pool = weaponPool;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStatusChanged(int elapsed) {
        super.onStatusChanged(elapsed);
        if (this.cooldown != 0) {
            // Example: a cooldown of 2666 with elapsed 1000 leaves 1666 and the shot keeps flying.
            // At 666, another 1000 gives -334, which is clamped to 0, and the shot is deactivated.
            this.cooldown -= elapsed;
            if (this.cooldown <= 0) {
                this.cooldown = 0;
            } else {
                Transform transform = this.getMatrix();
                Vector3 position = scratchA;
                transform.getTranslationVec(position);
                LevelScene levelScene = this.pool.game;
                Terrain terrain = levelScene.getTerrain();
                // A shot below the terrain height or inside blocked space fires an effect at its
                // position and ends.
                if (!(position.y < terrain.heightAtPoint(position.x, position.z)) && !terrain.isBlocked(position.x, position.y, position.z)) {
                    boolean hit = false;
                    // Only the first target in range is hit. Null entries are skipped, and every
                    // other entry must be a BaseUnit.
                    for (int i = 0; i < this.targets.length; ++i) {
                        SceneNode sceneNode = this.targets[i];
                        if (sceneNode == null) continue;
                        BaseUnit target = (BaseUnit) sceneNode;
                        Vector3 targetPosition = scratchB;
                        target.getMatrix().getTranslationVec(targetPosition);
                        scratchD.setDifference(position, targetPosition);
                        // The target decides the hit from the squared distance, so no square root
                        // is taken.
                        if (target.update(scratchD.lengthSquared())) {
                            target.fire(this.slotIndex, position);
                            hit = true;
                            break;
                        }
                    }
                    // No target reached yet: the shot stays in flight.
                    if (!hit) {
                        return;
                    }
                } else {
                    levelScene.fireBullet(position, 1, 1.0f, false);
                }
            }
            this.setActive(false);
        }
    }
}
