/*
 * Private lowercase and uppercase letter tables for the x, y and z axes.
 */
package app.vecmath;

public abstract class AxisLetters {
	private static final char[] LOWER = new char[] {
		 'x', 'y', 'z' 
	};
	
	private static final char[] UPPER = new char[] {
		'X', 'Y', 'Z'
	};
}
