/*
 * Name tables that GameBaseState registers: layer names ending in a null entry, and shape names.
 */
package game;

public class TileNames extends LightUtils {
	// Layer names
	static final String[]	layerNames = new String[] { "GROUND", "BLOCK", "DECOR", "ENTITY_BASIC", null};

	// Shape names
	static final String[]	shapeNames = new String[] { "SHAPE", "RECT", "FLOOR"};
}
