/*
 * Callback contract a sprite implements: its scene calls onAttached with the new top sprite, and
 * the app passes the registered snapshot to prepareSnapshot.
 */
package app.game;

import gui.element.Texture;
import ui.scene.SceneBase;

/**
 * A screen sprite as its GameScene and app see it: told when another sprite becomes the top one,
 * and handed the snapshot of the screen it registered for with GameApp.tryRegister.
 */
public interface GameListener {
    void onAttached(SceneBase top);

    void prepareSnapshot(Texture snapshot);
}
