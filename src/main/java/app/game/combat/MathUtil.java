package app.game.combat;

import java.util.Random;
import app.texture.Texture;

public abstract class MathUtil
{
	public static final Texture random;
	static
	{
		random = app.math.MathUtil.getProvider();
	}

	/**
	 * Returns the index divided by 33.
	 * 
	 * @param index
	 *        Index to convert.
	 */
	public static float indexToFactor(int index)
	{
		return index / 33.0F;
	}

	/**
	 * Raises the basis to the power index / 33. An index of 33 returns the
	 * basis unchanged.
	 * 
	 * @param basis
	 *        Basis of the calculation.
	 * @param index
	 *        Index giving the exponent.
	 */
	public static float powerScale(float basis, int index)
	{
		// Index 33 returns the basis exactly, skipping pow rounding. Otherwise e.g. basis 8, index
		// 11 gives 8^(1/3) = 2.
		if (index == 33)
			return basis;
		return (float) app.math.MathUtil.pow(basis, indexToFactor(index));
	}

	/**
	 * Jitters a floating point value.
	 * 
	 * @param value
	 *        Value to jitter.
	 * @param factor
	 *        Factor of jitter.
	 */
	public static float jitter(float value, float factor)
	{
		final float displacement = value * factor;
		// With randomFloat in [0, 1), the result lies within value ± value·factor; jitter(0.6,
		// 0.75) gives 0.15 to 1.05.
		final float jitter = (app.math.MathUtil.nextFloatUniform() * 2 - 1) * displacement;
		return value + jitter;
	}

	/**
	 * Returns a Random instance.
	 */
	public static Random newRandom()
	{
		final Random r = new Random();
		return r;
	}

	/**
	 * Returns a seeded Random instance.
	 * 
	 * @param seed
	 *        Random seed.
	 */
	public static Random newSeededRandom(int seed)
	{
		// The same seed always produces the same sequence.
		final Random r = new Random(seed);
		return r;
	}
}
