/*
 * Empty abstract type that adds no members to the axis letter tables.
 */
package app.vecmath;

public abstract class MathBase extends AxisLetters {
	
}
