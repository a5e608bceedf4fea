/*
 * ViewParams variant whose boxed value is a store Product paired with an int index; copy carries
 * both over along with the base fields.
 */
package ui.scene;

import store.Product;

public class IndexedParams extends ViewParams {
   private final int index;

   public IndexedParams(Product product, int index) {
      this.value = product;
      this.index = index;
   }

   public IndexedParams(IndexedParams other) {
      super(other);
      this.value = other.value;
      this.index = other.index;
   }

   @Override
   public Object copy() {
      return new IndexedParams(this);
   }

   public final int getIndex() {
      return this.index;
   }

   public final Product getNode() {
      return (Product)this.value;
   }
}
