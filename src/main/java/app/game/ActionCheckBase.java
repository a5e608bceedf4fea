/*
 * Subclasses decide both checks; accepts only forwards to canInteract, so canRender plays no part
 * in accepting a product.
 */
package app.game;

/**
 * A product validator: whether the player's state allows the product now (canInteract), and
 * carrying out what the product grants (canRender, true when it took effect).
 */
public abstract class ActionCheckBase {

    public abstract boolean canInteract(ActionContext context);

    public abstract boolean canRender(ActionContext context);

    /**
     * A product passes its validator while canInteract allows it.
     */
    public boolean accepts(ActionContext context) {
        return canInteract(context);
    }
}
