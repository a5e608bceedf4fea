/*
 * Configures a steered vehicle with its own speed, steering and height tuning, and sets a 9000
 * cooldown after each shot.
 */
package app.game.combat;

import app.scene3.SceneNode;
import app.vecmath.Vector3;

public class Ballista extends SteeredVehicle
{
	Ballista(BattleLevel level)
	{
		super(level, 20021);
		speed = 1.6F;
		steerRate = 0.04F;
		lateralRate = 0.4F;
		heightOffset = -0.2F;
		slotIndex = 3;
	}

	@Override
	public void fire(Vector3 target, Vector3 start, float power, float scale,
		SceneNode[] items)
	{
		super.fire(target, start, power, scale, items);
		// Assigned after super.fire, so this is the cooldown in place once the call returns.
		cooldown = 9000;
	}
}
