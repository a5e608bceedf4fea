package game;

/**
 * A world screen that wants a refresh call after each per-frame update of the scene factory.
 */
public interface UpdatingGameScreen {
    void refresh();
}
