/*
 * Forwards a byte-range call to Texture.copyBytes with its arguments unchanged.
 */
package render3d;

import gui.element.Texture;

public abstract class ByteArrayUtil {
   public static void transferBytes(byte[] data, int offset, int length, int value) {
      Texture.copyBytes(data, offset, length, value);
   }
}
