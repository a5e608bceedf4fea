/*
 * Fixed-capacity stack of preallocated transforms. push moves to the next slot and applies the
 * slot below to it, and pop steps back without clearing anything. Subclasses supply slots through
 * createElement and must call allocate first, because elements stays null until then.
 */
package app.geom;

public abstract class MatrixStack
{
	private int capacity;
	private int index;
	private Transform[] elements;
	protected Transform current;

	public void reset()
	{
		index = 0;
		setCurrent(elements[0]);
		current.reset();
	}
	
	public final int getIndex()
	{
		return index;
	}
	
	public final Transform getCurrent()
	{
		return current;
	}
	
	protected abstract Transform createElement();
	
	public void pop() 
	{
		final int newIndex = --index;
		
		setCurrent(elements[newIndex]);
	}

	public Transform push() 
	{
		advance();
		// advance runs first so current is already the new slot; index must stay below capacity
		// minus one or the array access throws.
		current.applyTransform(elements[index - 1]);

		return current;
	}
	
	protected void advance()
	{		
		final int newIndex = ++index;
		
		setCurrent(elements[newIndex]);
	}
	
	protected final void allocate(final int capacity)
	{
		this.capacity = capacity;
		elements = new Transform[capacity];
		
		for (int i = 0; i < capacity; ++i)
			elements[i] = createElement();
		
		setCurrent(elements[0]);
	}

	protected void setCurrent(Transform current)
	{
		this.current = current;
	}
}
