/*
 * Copies StringBuffer characters from start up to end, with end excluded, into chars beginning at
 * offset i.
 */
package app.text;

public class BufferCopy {

   public static void copyChars(StringBuffer text, int start, int end, char[] chars, int i){
      text.getChars(start, end, chars, i);
      
      return;
   }
   
}
