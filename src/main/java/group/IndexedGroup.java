/*
 * Passes keys, stride and names straight to Layer and adds no behaviour.
 */
package group;

import app.draw.Layer;

/**
 * An image group keyed by (type, id) pairs (see Layer), one image per command name.
 */
public class IndexedGroup extends Layer {

   public IndexedGroup(int[] keys, int stride, String[] names) {
      super(keys, stride, names);
   }
}
