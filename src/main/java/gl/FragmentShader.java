/*
 * Writes GLSL ES fragment source for a set of flags and per-unit image pairs, and stands for one
 * compiled shader of that kind. matches compares flags, pair count and pairs against a request, so
 * a cache can reuse an instance instead of compiling again. labelFor names it by the flags in hex,
 * e.g. 592 (512 + 64 + 16) gives FS-250.
 */
package gl;

/**
 * A GLSL fragment shader generated from flags: 16 and 32 texture units 0 and 1, 64 fog, 512
 * alpha test against u_AlphaThreshold. For each textured unit texUnits holds two ints, the GL
 * format of its image and its blend mode: 0 add, 1 blend with u_TexEnvironment, 2 decal,
 * 3 modulate, 4 replace.
 */
public class FragmentShader extends ShaderBase {

  private final int flags;
  private final int[] texOffsets;
  private final int off;

  public FragmentShader(String source, int uniformFlags, int[] texOffsets, int off) {
    // 35632 is GL_FRAGMENT_SHADER.
    super(35632, source, uniformFlags);
    this.flags = uniformFlags;
    // Only the first off entries are copied, so later changes to the caller's array do not alter
    // what matches compares.
    this.texOffsets = new int[off];
    System.arraycopy(texOffsets, 0, this.texOffsets, 0, off);
    this.off = off;
  }

  public static String labelFor(int flags) {
    return "FS-" + Integer.toHexString(flags);
  }

  public boolean matches(int flags, int[] texOffsets, int off) {
    if(flags != this.flags || off != this.off) {
      return false;
    }
    for(int i = 0; i < off; i++) {
      if(texOffsets[i] != this.texOffsets[i]) {
        return false;
      }
    }
    return true;
  }

  public static String buildSource(int flags, int texUnits, int[] texOffsets, int off) {
    boolean fog = (flags & 64) != 0;
    boolean alphaTest = (flags & 512) != 0;
    boolean textured = (flags & (16 | 32)) != 0;
    StringBuilder s = new StringBuilder(1024);
    s.append("precision mediump float;\n");
    s.append("varying vec4 v_Color;\n");
    if(textured) {
      s.append("varying ").append(texCoordName(texUnits)).append(";\n");
    }
    if(fog) {
      s.append("varying float v_FogDepth;\n");
      s.append("uniform int u_FogMode;\nuniform vec2 u_FogData;\nuniform vec3 u_FogColor;\n");
    }
    if(alphaTest) {
      s.append("uniform float u_AlphaThreshold;\n");
    }
    // Entries advance by two only for enabled units, so the pairs follow the enabled units in
    // order: with only flag 32, unit 1 reads entries 0 and 1.
    int entry = 0;
    for(int i = 0; i < texUnits; i++) {
      if((flags & (16 << i)) != 0) {
        s.append("uniform sampler2D ").append(TEX_SAMPLER_UNIFORMS[i]).append(";\n");
        if(entry + 1 < off && texOffsets[entry + 1] == 1) {
          s.append("uniform vec4 ").append(TEX_ENV_UNIFORMS[i]).append(";\n");
        }
        entry += 2;
      }
    }
    s.append("void main() {\n");
    s.append("  vec4 c = v_Color;\n");
    if(textured) {
      s.append("  vec4 t;\n");
    }
    entry = 0;
    for(int i = 0; i < texUnits; i++) {
      if((flags & (16 << i)) == 0) {
        continue;
      }
      // When off runs short, the unit falls back to format 6408 and mode 3, which the switch below
      // treats as modulate.
      int format = entry < off ? texOffsets[entry] : 6408;
      int mode = entry + 1 < off ? texOffsets[entry + 1] : 3;
      entry += 2;
      s.append("  t = texture2D(").append(TEX_SAMPLER_UNIFORMS[i]).append(", v_TexCoord[").append(i).append("]);\n");
      // An alpha-only image leaves the colour to the fragment (GL_ALPHA reads as black).
      if(format == 6406) {
        // Modes 0 and 1 get black, 2 and 4 the fragment's colour, any other mode white, so
        // modulate keeps the colour and scales only alpha.
        s.append("  t.rgb = ").append(mode == 0 || mode == 1 ? "vec3(0.0)" : mode == 2 || mode == 4 ? "c.rgb" : "vec3(1.0)").append(";\n");
      }
      switch(mode) {
      case 0:
        s.append("  c = vec4(c.rgb + t.rgb, c.a * t.a);\n");
        break;
      case 1:
        s.append("  c = vec4(mix(c.rgb, ").append(TEX_ENV_UNIFORMS[i]).append(".rgb, t.rgb), c.a * t.a);\n");
        break;
      case 2:
        s.append("  c = vec4(mix(c.rgb, t.rgb, t.a), c.a);\n");
        break;
      case 4:
        s.append("  c = t;\n");
        break;
      default:
        s.append("  c = c * t;\n");
      }
    }
    if(alphaTest) {
      // Runs after texturing and before fog; even with threshold 0 it discards fragments whose
      // alpha is 0.
      s.append("  if (c.a <= u_AlphaThreshold) discard;\n");
    }
    if(fog) {
      // Mode 0 is linear from u_FogData.x to .y: with 10 and 50, depth 30 gives f = 0.5, half fog
      // colour. Other modes use exp(-x * depth), and f of 1 means no fog.
      s.append("  float f = u_FogMode == 0 ? (u_FogData.y - v_FogDepth) / (u_FogData.y - u_FogData.x)")
        .append(" : exp(-u_FogData.x * v_FogDepth);\n");
      s.append("  c.rgb = mix(u_FogColor, c.rgb, clamp(f, 0.0, 1.0));\n");
    }
    s.append("  gl_FragColor = c;\n");
    s.append("}\n");
    return s.toString();
  }

}
