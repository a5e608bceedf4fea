/*
 * Store button tied to one product and one purchase rule. Its label comes from buildDigitMenu, and
 * a press passes the product and rule index to the store manager's purchase.
 */
package app.scene;

import store.Inventory;
import store.Product;
import store.ProductSource;
import text.DefaultFont;
import ui.scene.ViewParams;

/**
 * Button 508/23: buys a product through one of its purchase rules (the store provider at index).
 * The purchase itself goes through the store manager, which keeps the inventory.
 */
public class CounterView extends NavigableScene {

	private final Product product;
	private final int ruleIndex;

	public CounterView(HomeScene parent, int kind, int subKind, ViewParams params, Inventory inventory, Product product,
			int ruleIndex) {
		super(parent, kind, subKind, params);
		this.product = product;
		this.ruleIndex = ruleIndex;
	}

	/**
	 * The button label: the provider's logo text, or the product's list price when the rule has no
	 * logo.
	 */
	public static DefaultFont buildDigitMenu(HomeScene scene, Product product, int ruleIndex) {
		ProductSource rule = product.getRule(ruleIndex);
		// An index with no rule falls back to the list price, just as a rule without a logo does.
		DefaultFont logo = rule != null ? rule.getLogo() : null;
		return logo != null ? logo : product.getListPrice();
	}

	/**
	 * A press (layer 2) asks the store to buy the product through this rule.
	 */
	@Override
	protected void onLayerChanged(int oldLayer, int newLayer) {
		super.onLayerChanged(oldLayer, newLayer);
		// The oldLayer check limits buying to the change into layer 2, so setting layer 2 again
		// starts no second purchase.
		if (newLayer == 2 && oldLayer != 2) {
			((HomeScene) getOwner()).getContext().getStoreManager().purchase(product, ruleIndex);
		}
	}
}
