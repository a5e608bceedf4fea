/*
 * Abstract contract that maps two integer indices to one integer result; GridDistance implements
 * it.
 */
package game;

public abstract class DistanceFunction {
	public abstract int distance(int i, int j);

}
