/*
 * A subclass of ScreenId that only forwards the screen number.
 */
package app.game;

/**
 * The screen of a scene config, as the HUD's scene descriptors name it.
 */
public class SceneId extends ScreenId {
    public SceneId(int screen) {
        super(screen);
    }
}
