/*
 * Subtractive lagged-Fibonacci generator over a table of 55 values kept in slots 1 to 55. The
 * constructor seeds and mixes the table, and then each advance overwrites one slot with the
 * difference of two others, wrapped back into the non-negative int range.
 */
package app.game.combat;

public class LaggedFibonacciRandom
{
	private int[] dist_array = new int[56];
	private int index;
	private int jump;

	public LaggedFibonacciRandom(int s)
	{
		// Integer.MIN_VALUE is special-cased because Math.abs leaves it negative.
		int t = 161803398, s2 = s == Integer.MIN_VALUE ? Integer.MAX_VALUE : Math
			.abs(s), temp;
		t -= s2;
		dist_array[55] = t;
		temp = 1;
		for (int i = 1, i3; i < 55; i++)
		{
			i3 = i * 21 % 55;
			dist_array[i3] = temp;
			temp = t - temp;
			if (temp < 0)
				temp += Integer.MAX_VALUE;
			t = dist_array[i3];
		}
		// Four mixing passes make each slot depend on the others before the first output.
		for (int it = 1; it < 5; it++)
			for (int i = 1, i2; i < 56; i++)
			{
				i2 = (i + 30) % 55 + 1;
				dist_array[i] = dist_array[i] - dist_array[i2];
				if (dist_array[i] < 0)
					dist_array[i] += Integer.MAX_VALUE;
			}
		index = 0;
		jump = 21;
	}

	private int advance()
	{
		int ia = index, r, is;
		index = ia + 1;
		if (index >= 56)
			index = 1;
		is = jump;
		jump = is + 1;
		if (jump >= 56)
			jump = 1;
		r = dist_array[index] - dist_array[jump];
		if (r == Integer.MAX_VALUE)
			r--;
		if (r < 0)
			r += Integer.MAX_VALUE;
		return dist_array[index] = r;
	}

	protected double nextUnit()
	{
		return advance() * 4.656612875245797E-10;
	}

	public double nextDouble()
	{
		return nextUnit();
	}
}
