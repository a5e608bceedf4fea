/*
 * In-app store catalogue for three product ids. createProduct takes each base product and adjusts
 * it by id. remove_adverts gets flags 256 and 512 only when PURCHASE_APP_TYPE is 0.
 * stereoscopic_3d gets category 2, and gets both flags for app type 0 or an early first start. It
 * also gets flag 512 when the renderer has no stereo. unlock_levels_first_40 is replaced by a
 * product with its own images and code 1040.
 */
package app.levelselect;

import app.assets.AssetSource;
import app.game.GameContext;
import app.content.ImageResource;
import app.collection.EntityList;
import app.ui2.StoreProducts;
import store.Product;

public class PurchaseManager extends StoreProducts {

   public PurchaseManager(GameContext context) {
      this(context, null, -1);
   }

   public PurchaseManager(GameContext context, String name, int index) {
      super(context, name, index, new EntityList(new String[]{"remove_adverts", "stereoscopic_3d", "unlock_levels_first_40"}), 0);
   }

   @Override
   public Product createProduct(GameContext context, String id) {
      Product product = super.createProduct(context, id);
      int appType = this.getProperties().getInt("PURCHASE_APP_TYPE");
      if(id.equals("remove_adverts")) {
         if(appType != 0) {
            return product;
         } else {
            product.addFlag(256);
            product.addFlag(512);
            return product;
         }
      } else if(id.equals("stereoscopic_3d")) {
         product.setCategory(2);
         // Both flags are added when the first-start time stored in preferences is at or before a
         // fixed cutoff, or when the app type is 0.
         if(context.getStorage().getPreferences().getLong("AppStartTimeFirst") <= 1318556463000L || appType == 0) {
            product.addFlag(256);
            product.addFlag(512);
         }

         if(context.getRenderer().isStereoAvailable()) {
            return product;
         } else {
            product.addFlag(512);
            return product;
         }
      } else {
         if(id.equals("unlock_levels_first_40")) {
            AssetSource assets = context.getAssetSource();
            ImageResource icon = new ImageResource(assets, 1650947120);
            ImageResource image = new ImageResource(assets, 1650943024);
            ImageResource pressedImage = new ImageResource(assets, 1650942256);
            // The base product is dropped and rebuilt from the icon, image and pressed-image
            // resources. Any other id returns the base product unchanged.
            product = new Product("unlock_levels_first_40", icon, null, image, pressedImage, 1040);
         }

         return product;
      }
   }
}
