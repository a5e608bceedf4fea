/*
 * Adds a callback that receives a bank together with a GameScene.
 */
package app.resource;

import app.game.GameScene;

public interface ExtendedBankListener extends BankListener {
    void onBankLoaded(ResourceBank bank, GameScene scene);
}
