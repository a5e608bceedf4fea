/*
 * Configures a steered vehicle with slow steering, ammo type 2 and its own motion tuning, and sets
 * a 6666 cooldown after each shot.
 */
package app.game.combat;

import app.scene3.SceneNode;
import app.vecmath.Vector3;

public class Catapult extends SteeredVehicle
{
	Catapult(BattleLevel level)
	{
		super(level, 20026);
		speed = 1.3F;
		steerRate = 0.006F;
		lateralRate = 0.18F;
		heightOffset = 0.2F;
		slotIndex = 3;
		ammoType = 2;
	}

	@Override
	public void fire(Vector3 target, Vector3 start, float power, float scale,
		SceneNode[] items)
	{
		super.fire(target, start, power, scale, items);
		cooldown = 6666;
	}
}
