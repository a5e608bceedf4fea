/*
 * The simplest SceneConfig: it passes the screen number straight to the superclass.
 */
package app.game;

/**
 * A scene config that names only the screen to open, e.g. new ScreenId(565).
 */
public class ScreenId extends SceneConfig {
    public ScreenId(int screen) {
        super(screen);
    }
}
