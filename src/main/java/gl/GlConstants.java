/*
 * Maps engine codes for data types, attribute indices, texture filters, pixel formats and wrap
 * modes to OpenGL enum values, through fixed tables and switches.
 */
package gl;

public class GlConstants {
  
  /**
   * Indexed by attribute index 0 to 4; any other index makes attribIndexToGl throw
   * ArrayIndexOutOfBoundsException.
   */
  static final int[] ATTRIB_INDICES = new int[] {0, 1, 3, 4, 5};
  
  /**
   * Holds OpenGL blend-factor enums, from GL_ZERO and GL_ONE through GL_SRC_ALPHA_SATURATE.
   */
  static final int[] BLEND_FACTORS = new int[] {
      0, 1, 768, 769, 770, 771, 774, 775, 772, 773, 776
  };

  public static int attribIndexToGl(int index) {
    return ATTRIB_INDICES[index];
  }

  public static int glDataType(int type) {
    switch (type) {
    case 0:
      return 5120;
    case 128:
      return 5121;
    case 1:
      return 5122;
    case 129:
      return 5123;
    case 66:
      return 5132;
    case 4:
      return 5126;
    }
    // Unknown type codes yield Integer.MIN_VALUE instead of an exception; for example, 128 maps to
    // GL_UNSIGNED_BYTE but 2 maps to MIN_VALUE.
    return Integer.MIN_VALUE;
  }
  public static int magFilter(int filter) {
    switch(filter) {
    case 2:
      return 9729;
    }
    // Only filter 2 magnifies with GL_LINEAR; every other value gives GL_NEAREST.
    return 9728;
  }
  // mipmapMode: 0 no mipmaps, 1 nearest mipmap level, 2 blend between levels;
  // texelFilter 1 samples texels with GL_NEAREST, anything else with GL_LINEAR
  public static int minFilter(int mipmapMode, int texelFilter) {
    switch(mipmapMode) {
    case 2: {
      switch(texelFilter) {
      case 1:
        return 9986;
      default:
        return 9987;
      }
    }
    case 1: {
      switch(texelFilter) {
      case 1:
        return 9984;
      default:
        return 9985;
      }
    }
    case 0: {
      switch(texelFilter) {
      case 1:
        return 9728;
      default:
        return 9729;
      }
    }
    }
    // An unknown mode falls back to GL_NEAREST without mipmaps.
    return 9728;
  }
  public static int glFormat(int pixelFormat) {
    switch(pixelFormat) {
    case 0:
      return 6407;
    case 5:
      return 6410;
    case 3:
      return 6406;
    case 4:
      return 6409;
    // Any unlisted format, including 1 and 2, uploads as GL_RGBA.
    default:
      return 6408;
    }
  }
  public static int wrapMode(int xwrap) {
    switch(xwrap) {
    case 0:
      return 33071;
    // Only wrap code 0 clamps to the edge; every other code repeats.
    default:
      return 10497;
    }
  }

}
