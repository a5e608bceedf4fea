package v4;

/**
 * The sound system of a world state. GameBaseState has none and returns null.
 */
public interface SoundSystem {
}
