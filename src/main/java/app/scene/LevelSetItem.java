package app.scene;

import app.scene4.CloneableSprite;
import app.ui2.StoreProducts;
import game.ItemGroup;
import store.Product;
import store.StoreService;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;

/**
 * Navigable scene for a level set. The static factory builds the matching purchase scene.
 */
public class LevelSetItem extends NavigableScene
{
  public LevelSetItem(HomeScene context, int cx, int cy, CloneableSprite levelSetArgs )
  {
    super(context,cx,cy,levelSetArgs);
  }


  /**
   Creates the purchase scene for a level set, or returns null if the store has no product for it.
   */
  public static PurchaseProductScene createLevelSetItemFor(SceneBase parent, ItemGroup items )
  {
    // get product
    Product product = null;

    StoreService storeService = parent.getContext().getStoreService();
    if (storeService != null)
    {
      StoreProducts catalog = (StoreProducts)storeService.getCatalog();

      // The product key index here is the group's getLimit(), not its position in the level group.
      String sceneKey = StoreProducts.indexedKey("levelset_key_open",items.getLimit());
      product = catalog.findProduct(sceneKey);
    }

    if (product != null )
    {
      // create sub scene
      return (PurchaseProductScene)parent.createChild(530,0,SceneArgs.of(product));
    }

    return null;
  }
}
