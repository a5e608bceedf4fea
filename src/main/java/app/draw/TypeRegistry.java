/*
 * Maps an int type to one object in a hashtable; putting the same type again replaces its entry.
 */
package app.draw;

import java.util.Hashtable;

/**
 * Objects registered by node type id, such as the default style of each type.
 */
public class TypeRegistry {

   private final Hashtable entries = new Hashtable();

   public void put(int type, Object value) {
      // Hashtable rejects null values, so value must not be null.
      entries.put(Integer.valueOf(type), value);
   }

   /** The object registered for the type, or null. */
   public Object get(int type) {
      return entries.get(Integer.valueOf(type));
   }
}
