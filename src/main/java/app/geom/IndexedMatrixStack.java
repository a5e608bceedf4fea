/*
 * Matrix stack whose preallocated slots are all transforms of one type, chosen once at
 * construction.
 */
package app.geom;

public class IndexedMatrixStack extends MatrixStack
{
	private final int type;
	
	public IndexedMatrixStack(final int type, final int capacity)
	{
		this.type = type;
		allocate(capacity);
	}

	@Override
	protected Transform createElement()
	{
		return TransformBase.createForType(type);
	}
}
