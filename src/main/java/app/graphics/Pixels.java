/*
 * Static helpers for packed 32-bit colors, with alpha in the top byte, then red, green and blue.
 * Channel indices 0 to 3 mean alpha, red, green and blue, and all per-channel arithmetic is built
 * on channel and setChannel. Format codes index channelCounts. Format 0 is three RGB bytes, format
 * 1 puts alpha first, and format 2 puts alpha last. The byte, float and int converters branch on
 * those three codes to place alpha before the RGB values, after them or nowhere.
 */
package app.graphics;

import java.io.DataInput;
import java.io.IOException;

import app.util.ArrayUtil;
import app.math.MathUtil;

public abstract class Pixels {

   /**
    * Channel count per format code; codes outside 0 to 5 throw ArrayIndexOutOfBoundsException in
    * channelCount.
    */
   private static final byte[] channelCounts = {3, 4, 4, 1, 1, 2};
   /**
    * Masks and shifts are indexed by channel number, with 0 for alpha and 3 for blue.
    */
   private static final int[] channelMasks = {0xff000000, 0xff0000, 0xff00, 0xff};
   private static final int[] channelShifts = {24, 16, 8, 0};
   private static final float[] unitFloats = newFloatBuffer(1);

   public static int readRgb(DataInput in) throws IOException {
      // Java evaluates arguments left to right, so bytes are read in red, green, blue order; argb
      // masks away the sign of each byte, and alpha is fixed at 255.
      return argb(in.readByte(), in.readByte(), in.readByte(), 255);
   }
   
   public static int readArgb(DataInput in) throws IOException {
      return argb(in.readByte(), in.readByte(), in.readByte(), in.readByte());
   }
   
   public static float readUnitFloat(DataInput in) throws IOException {
      // The byte is masked to 0..255, so 255 maps to 1.0 and 0 maps to 0.0.
      return (in.readByte() & 0xff)/255f;
   }
   
   // Multiplies two colors channel by channel, scaled back into 0..255.
   public static int multiply(int a, int b){
      int multiplied = 0;
      
      for (int i = 0; i < 4; i++){
         int a1 = channel(a, i);
         int b1 = channel(b, i);
         // Integer division truncates; for example 128*128/255 is 64 and 255*128/255 is 128.
         multiplied = setChannel(multiplied, i, (a1*b1)/255);
      }

      return multiplied;
   }

   public static int scaleChannel(int color, int channel, int scale){
      // A scale of 255 leaves the channel unchanged, and 0 clears it.
      return setChannel(color, channel, (channel(color, channel)*scale)/255);
   }

   public static int fadeChannel(int color, int channel, float alpha){
      // The product is truncated and clamped, so factors above 1 saturate; for example 200*1.5
      // becomes 255.
      return setChannel(color, channel, MathUtil.clampInt((int)(channel(color, channel)*alpha), 0, 255));
   }
   
   public static int fadeBy(int color, int alpha){
      return fadeAllChannels(color, ((float)alpha)/255f);
   }
 
   public static int fadeAllChannels(int color, float alpha){
      // Channel 0 is alpha, so this fades alpha as well as the RGB channels.
      color = fadeChannel(color, 0, alpha);
      color = fadeChannel(color, 1, alpha);
      color = fadeChannel(color, 2, alpha);
      color = fadeChannel(color, 3, alpha);
      
      return color;
   }

   public static int fadeRgbBy(int color, int alpha){
      return fadeRgbChannels(color, ((float)alpha)/255f);
   }
   
   public static int fadeRgbChannels(int color, float alpha){
      // Starts at channel 1, so alpha is left untouched.
      color = fadeChannel(color, 1, alpha);
      color = fadeChannel(color, 2, alpha);
      color = fadeChannel(color, 3, alpha);

      return color;
   }

   public static void writePixels(ColorSlots target, int[] pixels){
      for (int i = 0; i < pixels.length; i++){
         // Slot number equals array position.
         target.setColor(i, pixels[i]);
      }
   }

   public static int setChannel(int color, int channel, int value){
      // The value is shifted without masking, so it must be in 0..255 or it spills into the
      // neighboring channels. For example, setting channel 1 of 0xFF000000 to 0x12 gives
      // 0xFF120000.
      return (color & ~channelMasks[channel]) | (value << channelShifts[channel]);
   }

   public static int combine(int a, int b){
      // -1 is opaque white; multiplying by it returns the other color anyway, so this shortcut
      // only skips the loop. Two -1 values give -1.
      if (a == -1){
         return b;
      } else if (b == -1){
         return a;
      } else {
         return multiply(a, b);
      }
   }

   /**
    * ax and bx are pixel indices, turned into byte offsets by the strides. Tags 0, 1 and 2 mean
    * RGB, alpha-first and alpha-last. A source without alpha is written out as 255.
    */
   public static void convertBytes(byte[] a, int ax, int acTag, byte[] b, int bx, int bcTag, int count){
      final int ac = channelCount(acTag);
      final int bc = channelCount(bcTag);
      ax *= ac;
      bx *= bc;
      
      int alpha = 255;
      
      for (int i = 0; i < count; i++){
         if (acTag == 1){
            // The byte is sign-extended here, but the cast back to byte on write restores it.
            alpha = a[ax++];
         }
         
         final byte r = a[ax++];
         final byte g = a[ax++];
         final byte b0 = a[ax++];

         if (acTag == 2){
            alpha = a[ax++];
         } else if (acTag == 0){
            alpha = 255;
         }
         
         if (bcTag == 1){
            b[bx++] = (byte)alpha;
         }
         
         b[bx++] = r;
         b[bx++] = g;
         b[bx++] = b0;

         if (bcTag == 2){
            b[bx++] = (byte)alpha;
         }
      }
   }
   
   @SuppressWarnings("unchecked")
   public static Object convertArray(Object array, int srcChannels, int destChannels){
      // Equal formats return the very same array with no copy.
      if (srcChannels != destChannels){
         final int destStride = channelCount(destChannels);
         final int srcStride = channelCount(srcChannels);
         // Pixel count is the array length, as ArrayUtil.length reports it, divided by the source
         // stride.
         final int count = ArrayUtil.length(array)/srcStride;
         final byte[] src = (byte[])array;
         final byte[] dest;
         
         // Formats 1 and 2 share a stride of 4, so the conversion runs in place. This works
         // because each pixel's bytes are all read into locals before any of its bytes are
         // written.
         if (srcStride != destStride){
            array = dest = new byte[count*destStride];
         } else {
            array = dest = src;
         }
         
         convertBytes(src, 0, srcChannels, dest, 0, destChannels, count);
      }
      
      return array;
   }
 
   // RGB color macro
   public static final int rgb(int r, int g, int b){
      return argb(r, g, b, 255);
   }
   
   // ARGB color macro
   public static final int argb(int r, int g, int b, int a){
      // Each component is masked to 8 bits, so a signed byte of -1 becomes 0xff; argb(255, 0, 0,
      // 255) is 0xFFFF0000.
      return ((r << 16) & 0xff0000) | ((g << 8) & 0xff00) | (b & 0xff) | ((a << 24) & 0xff000000);
   }

   public static final int argbFromFloats(int format, float[] colorBuf, int i){
      int r, g, b, a;
      
      // Format 1 reads alpha first. Format 2 reads alpha last, and any other format yields alpha
      // 0, which callers may need to replace. Casts truncate, so 0.999 becomes 254.
      if (format == 1){
         a = (int)(colorBuf[i++]*255);
         r = (int)(colorBuf[i++]*255);
         g = (int)(colorBuf[i++]*255);
         b = (int)(colorBuf[i++]*255);
      } else {
         r = (int)(colorBuf[i++]*255);
         g = (int)(colorBuf[i++]*255);
         b = (int)(colorBuf[i++]*255);
         a = (format == 2) ? (int)(colorBuf[i++]*255) : 0;
      }
      
      return argb(r, g, b, a);
   }

   public static final int rgbFromFloats(float r, float g, float b){
      return argbFromUnits(r, g, b, 1);
   }
   
   public static final int argbFromUnits(float r, float g, float b, float a){
      // Inputs must stay in 0..1. The cast does not clamp and argb keeps only the low 8 bits, so
      // 1.2 gives 306, which wraps to 50.
      return argb((int)(r*255), (int)(g*255), (int)(b*255), (int)(a*255));
   }

   // Creates a new byte buffer holding one pixel of the specified format.
   public static final byte[] newByteBuffer(int inputStride){
      return new byte[channelCount(inputStride)];
   }
   
   // Expands palette indices into colors of the specified format.
   public static byte[] expandPalette(byte[] array, byte[] paletteColors, int inputStride){
      // Palette entries are stride bytes each and are laid out in the same format as the output.
      final int stride = channelCount(inputStride);
      final byte[] expandedColors = new byte[stride*array.length];
      
      int x = 0;
      
      for (int i = 0; i < array.length; i++){
         // The index byte is masked to 0..255; for example byte -1 with stride 4 gives offset
         // 1020.
         int pi = (array[i] & 0xff)*stride;
   
         if (inputStride == 1){
            expandedColors[x++] = paletteColors[pi++];
         }
   
         expandedColors[x++] = paletteColors[pi++];
         expandedColors[x++] = paletteColors[pi++];
         expandedColors[x++] = paletteColors[pi++]; 
   
         if (inputStride == 2){
            expandedColors[x++] = paletteColors[pi++];
         }
      }
      
      return expandedColors;
   }
   
   // This function converts an array of 32-bit color values to an array of byte data at the specified stride.
   public static byte[] toBytes(int[] array, int outputStride){
      byte[] byteArray;
      // Output is count times channels; for example 10 colors in format 0 give 30 bytes, with
      // alpha dropped.
      byteArray = new byte[array.length*channelCount(outputStride)];
      int i = 0;
      
      for (int j = 0; j < array.length; j++){
         int color = array[j];
         
         if (outputStride == 1){ // alpha first
            byteArray[i++] = (byte)((color >> 24) & 0xff); // write the alpha value to the beginning of the "output color"
         }
         // write in order from most significant 8 bits -> least significant 8 bits of each color channel
         byteArray[i++] = (byte)((color >> 16) & 0xff); // red
         byteArray[i++] = (byte)((color >> 8) & 0xff); // green
         byteArray[i++] = (byte)(color & 0xff); // blue
 
         if (outputStride == 2){ // alpha last
            byteArray[i++] = (byte)((color >> 24) & 0xff); // alpha byte
         }
      }
       
      return byteArray;
   }

   // Creates a new float buffer holding one pixel of the specified format.
   public static final float[] newFloatBuffer(int inputStride){
      return new float[channelCount(inputStride)];
   }

   public static int[] toInts(byte[] byteArray, int inputStride){
      int[] intArray;
      int c;
      
      // Any trailing bytes that do not fill a whole pixel are ignored.
      intArray = new int[byteArray.length/channelCount(inputStride)];
      c = 0;
      
      // Format 0 carries no alpha and is made opaque.
      final int baseColor = (inputStride == 0) ? 255 << 24 : 0;
      
      for (int i = 0; i < intArray.length; i++){
         int outputColor = baseColor;
         if (inputStride == 1){
            // The mask strips sign extension from the shifted byte; baseColor is 0 in this branch.
            outputColor = ((byteArray[c++] << 24) & 0xff000000) | baseColor; // leading alpha
         }
         outputColor |= (byteArray[c++] << 16) & 0x00ff0000; // red
         outputColor |= (byteArray[c++] << 8) & 0x0000ff00; // green
         // Without this mask, a byte of 0x80 would sign-extend to 0xFFFFFF80 and overwrite the
         // higher channels.
         outputColor |= byteArray[c++] & 0x000000ff; // blue
         if (inputStride == 2){
            outputColor |= (byteArray[c++] << 24) & 0xff000000; // trailing alpha
         }
         intArray[i] = outputColor;  
      }        
      return intArray;
   }

   public static byte[] toArgbBytes(int[] colors){
      final byte[] bytes = new byte[colors.length*4];
      int i = 0;
      
      for (int j = 0; j < colors.length; j++){
         int color = colors[j];
         
         // Bytes come out as red, green, blue, then alpha, the same order as toBytes with format
         // 2.
         bytes[i++] = (byte)((color >> 16) & 0xff);
         bytes[i++] = (byte)((color >> 8) & 0xff);
         bytes[i++] = (byte)((color & 0xff));
         bytes[i++] = (byte)((color >> 24) & 0xff);
      }
      
      return bytes;
   }

   public static int brighten(int c0, int delta){
      // Only channels 1 to 3 change, so alpha is kept. Each result is clamped; 250 plus 10 gives
      // 255, and a negative delta darkens.
      for (int i = 1; i <= 3; i++){
         c0 = setChannel(c0, i, MathUtil.clampInt(channel(c0, i) + delta, 0, 255));
      }
      
      return c0;
   }
   
   // Returns 1 if only the source alpha is opaque, 0 if only the destination alpha is opaque, else 2.
   public static int alphaRelation(int alphaSrc, int alphaDest){
      // Equal values always give 2; for example (255, 255) gives 2, and (128, 255) gives 0.
      if (alphaSrc == alphaDest){
         return 2;
      } else if (alphaSrc == 255){
         return 1;
      } else if (alphaDest == 255){
         return 0;
      } else {
         return 2;
      }
   }

   public static int alphaRelationOf(int c0, int c1){
      // The unsigned shift yields alpha in 0..255 with no sign.
      return alphaRelation(c0 >>> 24, c1 >>> 24);
   }
   
   public static int channel(int color, int channel){
      return (color >> channelShifts[channel]) & 255;
   }

   // Returns -1 for unsupported combinations.
   public static int rotateChannel(int typeSrc, int typeDest){
      // Source 1 maps destinations 0, 1, 2, 3 to 1, 2, 3, 0. Source 2 returns destinations 0 to 3
      // unchanged. Source 0 returns its first switch for destinations 0 to 3; any other
      // destination falls into the source-1 switch, breaks, and then the final switch returns -1.
      // Sources other than 0, 1 and 2 return -1.
      switch (typeSrc){
         case 0: {
            switch (typeDest){
               case 0: return 0;
               case 1: return 1;
               case 2: return 2;
               case 3: return -1;
            }
         }
         // fall through
         case 1: {
            switch (typeDest){
               case 0: return 1;
               case 1: return 2;
               case 2: return 3;
               case 3: return 0;
            }
            break;
         }
         case 2:
            break;
         default:
            return -1;
      }
      switch (typeDest){
         case 0: return 0;
         case 1: return 1;
         case 2: return 2;
         case 3: return 3;
      }
      
      return -1;
   }
   
   public static final void writeFloats(float alpha, float r, float g, float b, int outputStride, float[] buf, int i){
      // i is an element offset, not a pixel index; stride 0 writes three floats and drops alpha.
      if (outputStride == 1) buf[i++] = alpha;
      buf[i++] = r;
      buf[i++] = g;
      buf[i++] = b;
      if (outputStride == 2) buf[i++] = alpha;
   }

   public static final void writeBytes(int color, int outputStride, byte[] byteBuf, int i){
      // Writes one pixel in the same layout as toBytes, starting at byte offset i.
      if (outputStride == 1) byteBuf[i++] = (byte)((color >> 24) & 0xff);
      byteBuf[i++] = (byte)((color >> 16) & 0xff);
      byteBuf[i++] = (byte)((color >> 8) & 0xff);
      byteBuf[i++] = (byte)(color & 0xff);
      if (outputStride == 2) byteBuf[i++] = (byte)((color >> 24) & 0xff);
   }

   public static final void writeUnitFloats(int color, int outputStride, float[] buf, int i){
      // Each channel is divided by 255, so 255 maps to 1.0.
      if (outputStride == 1) buf[i++] = ((color >> 24) & 0xff)/255f;
      buf[i++] = ((color >> 16) & 0xff)/255f;
      buf[i++] = ((color >> 8) & 0xff)/255f;
      buf[i++] = (color & 0xff)/255f;
      if (outputStride == 2) buf[i++] = ((color >> 24) & 0xff)/255f;
   }

   // Returns the number of channels of a pixel format.
   public static int channelCount(int format){
      return channelCounts[format];
   }

   // Interpolates four-channel colors.
   public static int interpolate(int c0, int c1, float t){
      int color = 0;
      
      for (int i = 0; i < 4; i++){
         final int a = channel(c0, i);
         // Each channel moves from c0 toward c1 by t, truncated toward zero; for example 200 to
         // 100 at t 0.25 gives 175. t outside 0..1 can leave 0..255, and setChannel does not mask
         // the result.
         color = setChannel(color, i, a + ((int)((channel(c1, i) - a)*t)));
      }

      return color;
   }

   public static void premultiply(int[] pixels){
      // Multiplies each color channel by the pixel's alpha.
      for (int i = 0; i < pixels.length; i++){
         int pixel = pixels[i];
         int a = (pixel >> 24) & 255;
         // Rounds down; for example red 200 with alpha 128 becomes 25600/255, which is 100. Alpha
         // is stored unchanged.
         int r = ((pixel >> 16) & 255)*a/255;
         int g = ((pixel >> 8) & 255)*a/255;
         int b = (pixel & 255)*a/255;
         pixels[i] = argb(r, g, b, a);
      }
   }
   
   // Premultiplies RGBA byte pixels by their alpha.
   public static void premultiplyBytes(byte[] source, int srcIndex, byte[] dest, int destIndex, int count){
      // Offsets are in bytes, count is in pixels of 4 RGBA bytes, and each pixel is fully read
      // before it is written.
      for (int i = srcIndex, len = i + count*4; i < len; ){
         final int r = source[i++] & 0xff;
         final int g = source[i++] & 0xff;
         final int b = source[i++] & 0xff;
         final int a = source[i++] & 0xff;
         
         dest[destIndex++] = (byte)(r*a/255);
         dest[destIndex++] = (byte)(g*a/255);
         dest[destIndex++] = (byte)(b*a/255);
         dest[destIndex++] = (byte)a;
      }
   }
   
}
