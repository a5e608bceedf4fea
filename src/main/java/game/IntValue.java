/*
 * Immutable int wrapper whose ordering comes from GameManager's global distance function, while
 * equality compares the raw values.
 */
package game;

public class IntValue extends ReusableBase
{
	private final int value ;

	public IntValue(int value)
	{
		super() ;
		this.value = value ;
	}

	public IntValue(IntValue obj)
	{
		super(obj) ;
		this.value = obj.value ;
	}

	@Override
	public Object copy()
	{
		return new IntValue(this) ;
	}

	@Override
	public int compareTo(Object obj)
	{
		// Any object that is not an IntValue compares as -1.
		if(obj instanceof IntValue) return this.compareTo((IntValue)obj) ;
		return -1 ;
	}

	public int compareTo(IntValue obj)
	{
		DistanceFunction g ;

		g = GameManager.getGlobalContext() ;
		// Returns whatever the global function gives for the two values, and it throws if
		// setGlobalContext has not been called.
		return g.distance(value, obj.value) ;
	}

	public boolean valueEquals(IntValue obj)
	{
		return value == obj.value;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof IntValue) return this.valueEquals((IntValue)obj) ;
		return false ;
	}

}
