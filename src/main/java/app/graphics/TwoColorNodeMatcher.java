/*
 * A filter that accepts TwoColorNode instances and their subclasses; null and every other object
 * are rejected.
 */
package app.graphics;

import app.util.Filter;

public class TwoColorNodeMatcher extends Filter {

   @Override
   public boolean accept(Object node){
      if (node instanceof TwoColorNode){
         return true;
      }
      
      return false;
   }
   
}
