/*
 * Implements a store item whose apply step waits for a user prompt. canApply remembers the product
 * and pushes action 555 on the current scene. The later onConfirm call then either completes the
 * purchase through the bank or cancels it, and forgets the product. canPurchase returns the result
 * of a dialog prompt, and selling is always allowed.
 */
package store;

import app.dialog.ConfirmListener;
import app.game.GameContext;
import app.game.GameScene;

/**
 * An item that runs an action after the user answers a prompt; no state is persisted.
 */
public class ActionItem extends StoreItem implements ConfirmListener
{
    /**
     * Holds the product between canApply and onConfirm; null means no answer is awaited, so a
     * stray confirmation does nothing.
     */
    private Product product;
    private GameContext game;

    @Override
    public void onConfirm(boolean confirmed)
    {
        if (product == null)
        {
            /* No pending product. */
            return;
        }

        /* Complete or cancel the purchase. */
        if (confirmed)
        {
            Bank bank = game.getBank();
            // Completion uses the bank's own source and timestamp.
            bank.completePurchase(product, 0, bank.getSource(), bank.getTimestamp(), null);
        }
        else
        {
            game.getBank().cancelPurchase(product, 1);
        }

        /* Unreference the product. */
        product = null;
    }

    @Override
    protected boolean canPurchase(ProductSource source, Bank bank)
    {
        return game.getDialogs().prompt(1610, 555, 0);
    }

    @Override
    protected boolean canSell(ProductSource source, Bank bank)
    {
        return true;
    }

    @Override
    protected boolean canApply(Product product, ProductSource source, Bank bank)
    {
        GameScene scene = game.getScenes().getCurrent();
        if (scene.isBusy())
        {
            // A busy scene refuses the apply without storing the product, so no later confirmation
            // acts on it.
            return false;
        }

        /* Register this as the callback and prompt the user. */
        this.product = product;
        scene.runPushAction(555);
        return true;
    }

    protected ActionItem()
    {
        super(null, null, null);
    }
}
