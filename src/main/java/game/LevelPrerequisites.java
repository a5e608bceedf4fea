package game;

/**
 * A rule a level can require before it is played, such as a tutorial; the world's screen list
 * holds them.
 */
public abstract class LevelPrerequisites extends RuleBase {
}
