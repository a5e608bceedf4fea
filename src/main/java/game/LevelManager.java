package game;

/**
 * The part of a game manager that settings screens read: the running level, if any, and the
 * stored difficulty. GameManager implements it.
 */
public interface LevelManager {
    LevelScreen getCurrentLevel();

    int getDifficultyValue();
}
