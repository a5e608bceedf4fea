/*
 * Collects the nonzero ids of an EntityList's IdHolders into one reused buffer and zeroes each
 * holder's id. It then hands the whole batch to the renderer's releaseObjects in a single call,
 * and clears the list when remove is set.
 */
package gl;

import app.collection.EntityList;
import app.resource.IdHolder;

/**
 * Gives the GL objects of one type held by a list of IdHolders back to the renderer.
 */
public class ResourceSlot {

  private final TextureRendererBase renderer;
  private final int type;
  /**
   * Scratch buffer kept across release calls. It only grows, doubling when full, so a release of
   * 20 ids grows it from 8 to 16 and then to 32.
   */
  private int[] ids = new int[8];

  /**
   * type is the object type of TextureRendererBase.releaseObjects; no flags are defined yet.
   */
  public ResourceSlot(TextureRendererBase renderer, int type, int flags) {
    this.renderer = renderer;
    this.type = type;
  }

  /**
   * Deletes the objects of the holders that have one and sets their ids to 0, so that they are
   * made again on next use. With remove the holders are also taken off the list.
   */
  public void release(EntityList items, boolean remove) {
    int n = 0;
    for(int i = 0, size = items.size(); i < size; i++) {
      IdHolder holder = (IdHolder)items.get(i);
      int id = holder.getId();
      if(id != 0) {
        if(n == ids.length) {
          int[] grown = new int[n * 2];
          System.arraycopy(ids, 0, grown, 0, n);
          ids = grown;
        }
        ids[n++] = id;
        holder.setId(0);
      }
    }
    // Only the first n entries belong to this call, because later slots may still hold ids from an
    // earlier, larger release; that is why the count is passed explicitly.
    if(n > 0) {
      renderer.releaseObjects(type, ids, 0, n);
    }
    if(remove) {
      items.clear();
    }
  }

}
