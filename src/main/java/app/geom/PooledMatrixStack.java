/*
 * Matrix stack of Matrix4 slots; a zero or negative capacity leaves it unallocated.
 */
package app.geom;

public class PooledMatrixStack extends MatrixStack
{
	public PooledMatrixStack(final int capacity)
	{
		if (capacity > 0)
			allocate(capacity);
	}

	@Override
	protected Transform createElement()
	{
		return new Matrix4();
	}
}
