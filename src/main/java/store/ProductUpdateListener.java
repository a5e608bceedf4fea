/*
 * Callback that StoreCatalog.notifyListeners invokes with each ProductUpdate.
 */
package store;

public interface ProductUpdateListener
{
    public void onProductUpdate(ProductUpdate event);
}
