/*
 * Configures a steered vehicle with fixed speed, steering, offset, slot and ammo values, and sets
 * its cooldown to 6000 after each shot.
 */
package app.game.combat;

import app.scene3.SceneNode;
import app.vecmath.Vector3;

public class BurstTurret extends SteeredVehicle {
	BurstTurret(final BattleLevel level) {
		super(level, 20022);
		this.speed = 1.4f;
		this.steerRate = 0.025f;
		this.lateralRate = 0.3f;
		this.heightOffset = -0.2f;
		this.slotIndex = 2;
		this.firing = true;
		this.ammoType = 3;
	}

	@Override
	public void fire(Vector3 position, Vector3 velocity, float angle, float scale, SceneNode[] enemies) {
		super.fire(position, velocity, angle, scale, enemies);
		// Set after the parent has handled the shot.
		this.cooldown = 6000;
	}
}
