/*
 * Lets DrawListOps read an object's asset pair without knowing its class.
 */
package app.draw;

/**
 * Something drawn with the asset registered under (getTargetId(), getTargetFlags()), a type and
 * subtype pair as in a DrawList.
 */
public interface TargetRef {

	int getTargetId();

	int getTargetFlags();
}
