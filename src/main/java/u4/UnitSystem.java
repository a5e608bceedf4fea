package u4;

/**
 * The unit system of a world state. GameBaseState has none and returns null.
 */
public interface UnitSystem {
}
