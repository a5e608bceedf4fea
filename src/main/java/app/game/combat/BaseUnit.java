/*
 * Abstract base for slot units that hold a range, a target scene and a projectile vector, while
 * subclasses supply firing and per-frame updates.
 */
package app.game.combat;

import java.util.Random;
import game.LevelScreen;
import app.vecmath.Vector3;

public abstract class BaseUnit extends SlotUnit
{
	protected static Random random;

	private LevelScene target;
	protected Vector3 projectileType;
	protected int range;

	public BaseUnit(BattleLevel level, int indexGroup, int soldiers)
	{
		super(level, indexGroup, soldiers);
		// The Random is static, so only the first unit constructed creates it and every later unit
		// reuses it.
		if (random == null)
			random = MathUtil.newRandom();
	}

	public final int getRange()
	{
		return range;
	}

	public final LevelScene getTarget()
	{
		return target;
	}

	protected final SoundBank getTargetStats()
	{
		return target.getGameState();
	}

	public abstract void fire(int arena, Vector3 randomizer);

	public abstract boolean update(float delta);

	protected void setTarget(LevelScreen target)
	{
		// The argument must really be a LevelScene, or the cast throws ClassCastException.
		this.target = (LevelScene) target;
	}
}
