/*
 * Holds a capacity, an offset, a count and two flags; getMin returns the offset and getMax the
 * count, while the capacity and flags are only stored.
 */
package game;

public class ProgressTracker
{
	private final int capacity ;
	private int count ;
	private int offset ;
	private boolean flagOne ;
	private boolean flagTwo ;

	public ProgressTracker(int capacity, int offset, int value)
	{
		this.capacity = capacity ;
		this.offset = offset ;
		this.setCount(value) ;
	}

	public final int getMin() {return this.offset;}
	public final int getMax() {return this.count;}
	public void setFlags(boolean flagOne,boolean flagTwo)
	{
		this.flagOne = flagOne ;
		this.flagTwo = flagTwo ;
	}
	void setCount(int value) {this.count = value;}

}
