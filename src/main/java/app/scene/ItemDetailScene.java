/*
 * Product detail screen that adds only its abbreviated title to the purchase scene's behaviour.
 */
package app.scene;

import ui.scene.SceneArgs;

/**
 * Scene 531: the details of one store item, the Product in the arguments, with its purchase
 * options. The scene closes by itself once the item is bought.
 */
public class ItemDetailScene extends PurchaseProductScene {

	public ItemDetailScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.setAbbreviatedTitle("SceneItemDetail");
	}
}
