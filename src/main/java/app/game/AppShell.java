/*
 * Gives scenes the top scene and a test of the app's flag bits.
 */
package app.game;

/**
 * The app as the scenes read it; GameApp implements it.
 */
public interface AppShell {
    /**
     * The scene on top.
     */
    GameScene getSceneManager();

    boolean isFlagSet(int bits);
}
