/*
 * Keeps, for each image name, its bank slot and loaded object in parallel arrays indexed like
 * names. update asks isNeeded, which runs every needed pair through hitTest in exact mode, and
 * then loads the missing images or releases the loaded ones. onBankChanged refreshes the objects
 * held for the loaded slots. A slot of -1 marks an image that is not loaded.
 */
package app.draw;

import app.resource.ResourceBank;

/**
 * A group of images that a stage loads while they are needed. The group answers to keys, (type,
 * id) pairs stored stride ints apart, where an id of -2 stands for any id. update loads the images
 * (resource type 2) while the needed keys include one of the group's, and releases them otherwise.
 */
public class Layer {

   /** The id that matches every id. */
   public static final int ANY_ID = -2;

   /**
    * Read stride ints per key, type first and id next; any further ints in a key are not read
    * here.
    */
   private final int[] keys;
   private final int stride;
   private final String[] names;
   /** Bank slot of each loaded image, or -1. */
   private final int[] slots;
   private final Object[] images;

   public Layer(int[] keys, int stride, String[] names) {
      this.keys = keys;
      this.stride = stride;
      this.names = names;
      this.slots = new int[names.length];
      this.images = new Object[names.length];
      // Every image starts unloaded, so the first update with a match loads them all.
      java.util.Arrays.fill(slots, -1);
   }

   public Layer(int type, int id, int stride, String name) {
      this(new int[] { type, id }, stride, new String[] { name });
   }

   public final int getKeyCount() {
      // Integer division drops a partial key at the end: six ints with stride 4 give one key.
      return keys.length / stride;
   }

   public final int getType(int index) {
      return keys[index * stride];
   }

   public final int getId(int index) {
      return keys[index * stride + 1];
   }

   public final int getImageCount() {
      return names.length;
   }

   public final String getImageName(int index) {
      return names[index];
   }

   /** The loaded image at index, or null while it is not loaded. */
   public final Object getImage(int index) {
      return images[index];
   }

   /**
    * True when one of the keys has the type and the id; with exact false the type alone decides.
    */
   public boolean hitTest(int type, int id, boolean exact) {
      int n = getKeyCount();
      for (int i = 0; i < n; i++) {
         // In exact mode a -2 on either side matches any id: key (5,-2) matches (5,3), and key
         // (5,3) matches a query for (5,-2).
         if (getType(i) == type && (!exact || getId(i) == id || getId(i) == ANY_ID || id == ANY_ID)) {
            return true;
         }
      }
      return false;
   }

   /** True when needed holds one of this group's keys. */
   protected boolean isNeeded(DrawList needed) {
      if (needed == null) {
         return false;
      }
      int n = needed.size();
      for (int i = 0; i < n; i++) {
         if (hitTest(needed.getType(i), needed.getId(i), true)) {
            return true;
         }
      }
      return false;
   }

   /** Loads or releases the images by the needed keys; null needs nothing. */
   public void update(ResourceBank bank, DrawList needed) {
      boolean load = isNeeded(needed);
      for (int i = 0; i < names.length; i++) {
         // Acts only on changes: loaded slots are kept, so repeated updates with the same needs do
         // no bank work.
         if (load && slots[i] == -1) {
            slots[i] = bank.loadResource(names[i], 2, 9);
            // The object is read right after loading; onBankChanged reads it again later.
            images[i] = bank.getSlotValue(slots[i]);
         } else if (!load && slots[i] != -1) {
            // The slot goes back to -1 so that a later need loads the image anew.
            bank.release(slots[i], true);
            slots[i] = -1;
            images[i] = null;
         }
      }
   }

   /** Reads the images again from their slots, which the bank may have reloaded. */
   public void onBankChanged(ResourceBank bank) {
      for (int i = 0; i < names.length; i++) {
         if (slots[i] != -1) {
            images[i] = bank.getSlotValue(slots[i]);
         }
      }
   }
}
