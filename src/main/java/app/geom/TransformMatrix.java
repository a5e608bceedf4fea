/*
 * Base for matrix-backed transforms that ORs 0x1f into the type bits. applyAnimation applies
 * another transform's matrix when that transform carries bit 0x10, does nothing when its flags are
 * zero, and otherwise defers to the superclass; transpose always throws.
 */
package app.geom;

public abstract class TransformMatrix extends Transform
{
	public TransformMatrix(final int type)
	{
		super(type | 0xf | 0x10);
	}

	public TransformMatrix(final TransformMatrix other)
	{
		super(other);
	}
	
	@Override
	public void applyAnimation(final int param, final Transform other)
	{
		if ((other.type & 0x10) != 0)
		{
			if (other.flags != 0)
				applyMatrixAnimation(param, other.getMatrixOrNull());
		}
		else
			super.applyAnimation(param, other);
	}
 
	public abstract float getComponent(int param);
	public void transpose()
	{
		throw new IllegalStateException("TfmMtx. Unsupported operation for class!");
	}
}
