package app.game.combat;

import app.graphics.ViewContext;
import gui.element.Texture;
import gui.element.TextureRegion;
import app.particles.LifetimeParticleSystem;

public class Turret extends LifetimeParticleSystem
{
	private LevelScene owner;

	/**
	 * Construct a turret and create its particle system.
	 * 
	 * @param vc
	 *        ViewContext instance.
	 * @param capacity
	 *        Particle system capacity.
	 * @param fill
	 *        Fill size.
	 * @param region
	 *        TextureRegion instance.
	 * @param texture
	 *        Texture instance.
	 * @param lifetime
	 *        Particle lifetime.
	 */
	public Turret(ViewContext vc, int capacity, int fill,
		TextureRegion region, Texture texture, int lifetime)
	{
		super(vc, capacity, fill, region, texture, -1, lifetime);
	}

	@Override
	protected void advance(float delta)
	{
		super.advance(delta);
		// When no particles are alive the turret passes itself to its owner; setOwner must have
		// been called first.
		if (getLiveCount() == 0)
			owner.addMissile(this);
	}

	@Override
	public void setStage(int stage)
	{
		super.setStage(stage);
		float rate;
		// The stage is read back after super.setStage; any stage other than 0 takes the second
		// branch.
		final int stage2 = getStage();
		if (stage2 == 0)
		{
			setEmitPeriod(Integer.MIN_VALUE);
			setFlags(2, 262144);
			setMaxAge(10000);
			rate = 0.04F;
		}
		else
		{
			setEmitPeriod(4000);
			clearFlags(2, 262144);
			setMaxAge(4000);
			rate = 0.03F;
		}
		setRotationIncrement(rate);
	}

	public int computeDamage(float nx, float ny, float r)
	{
		if (getStage() == 0)
		{
			// Stage 0 jitters all three components, e.g. 0.35 jittered by 10% and scaled by 30
			// gives 9.45 to 11.55.
			return add(nx, ny, r, MathUtil.jitter(0.05F, 0.1F) * 30.0F,
				MathUtil.jitter(0.35F, 0.1F) * 30.0F,
				MathUtil.jitter(0.02F, 0.1F) * 30.0F,
				MathUtil.jitter(0.6F, 0.75F));
		}
		return add(nx, ny, r, 0.0F, MathUtil.jitter(0.05F, 0.1F) * 30.0F, 0.0F,
			MathUtil.jitter(1.0F, 0.3F));
	}

	public void setOwner(LevelScene owner)
	{
		this.owner = owner;
	}
}
