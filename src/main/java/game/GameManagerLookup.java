/*
 * Maps an integer index to a game manager.
 */
package game;

public interface GameManagerLookup
{
	public GameManager getManager(int index) ;
}
