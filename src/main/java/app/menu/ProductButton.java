/*
 * MenuScreen.addProductButton creates these with the store's Product for a key, and
 * findElementByKey matches them through getProduct().getKey().
 */
package app.menu;

import app.consent.ActorBase;
import app.consent.MenuElement;
import store.Product;

/**
 * A menu button that offers a store product.
 */
public class ProductButton extends MenuElement {
    private final Product product;

    public ProductButton(MenuScreen screen, ActorBase container, int elementId, int actionId, int flags,
                         Product product) {
        super(screen, container, elementId, actionId, flags);
        this.product = product;
    }

    public final Product getProduct() {
        return product;
    }
}
