/*
 * Builds GLSL vertex shader source from a feature bit mask. buildSource declares uniforms,
 * attributes and varyings only for the enabled features, then writes a main that computes the clip
 * position, one per-vertex colour (lit, per-vertex or uniform), transformed texture coordinates
 * and fog depth. lightBits packs a light count above the feature bits. labelFor names a variant by
 * flags, texture unit count and light cap, so equal inputs always give equal labels.
 */
package gl;

/**
 * A GLSL vertex shader generated from flags: 1 vertex normals, 2 vertex colours, 4 lighting,
 * 16 and 32 texture units 0 and 1, 64 fog, 256 specular light. The light count is kept from bit 12
 * on. Without lighting the colour is the vertex colour, or else u_DrawColor.
 */
public class VertexShader extends ShaderBase {

  /**
   * The texture coordinate attributes of units 0 and 1, in unit order.
   */
  public static final String[] EXTRA_ATTRIBS = { "a_TexCoord0", "a_TexCoord1" };

  public VertexShader(String source, int kind) {
    // 35633 is GL_VERTEX_SHADER.
    super(35633, source, kind);
  }

  /**
   * The flag bits that stand for a count of lights.
   */
  public static int lightBits(int count) {
    // The count sits from bit 12 up, clear of the highest feature bit (256, bit 8). For example, 3
    // lights give 3 << 12 = 12288, which buildSource reads back with flags >>> 12.
    return count << 12;
  }

  public static String labelFor(int flags, int texUnits, int maxLights) {
    // For example, flags 4 | 16 | lightBits(2) = 0x2014 with 2 units and a cap of 4 gives
    // "VS-2014-2-4".
    return "VS-" + Integer.toHexString(flags) + "-" + texUnits + "-" + maxLights;
  }

  public static String buildSource(int flags, int texUnits, int maxLights) {
    boolean lit = (flags & 4) != 0;
    // Vertex colours are dropped when lighting is on, because the lit colour comes from the
    // material and the lights instead.
    boolean colors = !lit && (flags & 2) != 0;
    boolean fog = (flags & 64) != 0;
    boolean specular = lit && (flags & 256) != 0;
    // The count stored in flags is capped by maxLights, so flags holding 6 lights with maxLights 4
    // emit only four light blocks.
    int lights = Math.min(flags >>> 12, maxLights);
    boolean textured = (flags & (16 | 32)) != 0;
    StringBuilder s = new StringBuilder(2048);
    s.append("uniform mat4 u_MVPMatrix;\n");
    // Lighting and fog both need the eye-space position, so the model-view matrix is declared
    // whenever either is on.
    if(lit || fog) {
      s.append("uniform mat4 u_MVMatrix;\n");
    }
    if(lit) {
      s.append("uniform ").append(lightsUniformName(maxLights)).append(";\n");
      // ambient, diffuse, specular, emissive, then the shininess in x
      s.append("uniform vec4 u_Material[5];\n");
    }
    else if(!colors) {
      // Declared only in the case where main later falls back to u_DrawColor, so the declaration
      // and its use always match.
      s.append("uniform vec4 u_DrawColor;\n");
    }
    s.append("attribute vec4 a_Position;\n");
    if(lit) {
      s.append("attribute vec3 a_Normal;\n");
    }
    if(colors) {
      s.append("attribute vec4 a_Color;\n");
    }
    // Only the first texUnits units are checked, so flag 32 adds nothing when texUnits is 1.
    for(int i = 0; i < texUnits; i++) {
      if((flags & (16 << i)) != 0) {
        s.append("attribute vec2 ").append(EXTRA_ATTRIBS[i]).append(";\n");
        s.append("uniform mat4 ").append(TEX_MATRIX_UNIFORMS[i]).append(";\n");
      }
    }
    s.append("varying vec4 v_Color;\n");
    // Declared when either texture bit is set, whatever texUnits is.
    if(textured) {
      s.append("varying ").append(texCoordName(texUnits)).append(";\n");
    }
    if(fog) {
      s.append("varying float v_FogDepth;\n");
    }
    s.append("void main() {\n");
    s.append("  gl_Position = u_MVPMatrix * a_Position;\n");
    if(lit || fog) {
      s.append("  vec3 eyePos = (u_MVMatrix * a_Position).xyz;\n");
    }
    if(lit) {
      // A w of 0 drops the translation, so only the matrix's linear part acts on the normal before
      // it is renormalized.
      s.append("  vec3 n = normalize((u_MVMatrix * vec4(a_Normal, 0.0)).xyz);\n");
      s.append("  vec3 amb = vec3(0.0);\n  vec3 dif = vec3(0.0);\n  vec3 spe = vec3(0.0);\n");
      s.append("  vec3 l;\n  float d;\n");
      for(int i = 0; i < lights; i++) {
        int base = i * 4;
        // Each light is four vec4: ambient, diffuse, specular, then the position (w != 0, scaled
        // by w) or the direction towards the light (w == 0).
        s.append("  amb += u_Lights[").append(base).append("].rgb;\n");
        // Because the position is compared with eyePos, positional lights must be given in eye
        // space. A w of 2 with xyz (4, 0, 0) places the light at (2, 0, 0).
        s.append("  l = u_Lights[").append(base + 3).append("].w != 0.0 ? normalize(u_Lights[").append(base + 3)
          .append("].xyz / u_Lights[").append(base + 3).append("].w - eyePos) : normalize(u_Lights[")
          .append(base + 3).append("].xyz);\n");
        // Lambert term, clamped so surfaces facing away from the light add no diffuse light.
        s.append("  d = max(dot(n, l), 0.0);\n");
        s.append("  dif += u_Lights[").append(base + 1).append("].rgb * d;\n");
        if(specular) {
          // Half-vector with a fixed viewer direction (0, 0, 1), raised to the shininess in
          // u_Material[4].x. It is added only when d > 0, so unlit sides get no highlight.
          s.append("  if (d > 0.0) spe += u_Lights[").append(base + 2)
            .append("].rgb * pow(max(dot(n, normalize(l + vec3(0.0, 0.0, 1.0))), 0.0), u_Material[4].x);\n");
        }
      }
      // Emissive, plus material ambient times the summed ambient, plus material diffuse times the
      // summed diffuse. Alpha comes from the diffuse material's alpha.
      s.append("  v_Color = vec4(u_Material[3].rgb + u_Material[0].rgb * amb + u_Material[1].rgb * dif");
      if(specular) {
        s.append(" + u_Material[2].rgb * spe");
      }
      s.append(", u_Material[1].a);\n");
      // Several lights can add up past 1, so every channel is clamped to 0..1.
      s.append("  v_Color = clamp(v_Color, 0.0, 1.0);\n");
    }
    else if(colors) {
      s.append("  v_Color = a_Color;\n");
    }
    else {
      s.append("  v_Color = u_DrawColor;\n");
    }
    for(int i = 0; i < texUnits; i++) {
      if((flags & (16 << i)) != 0) {
        // The 2D coordinate is extended to (s, t, 0, 1) so the unit's matrix can translate it;
        // only xy is kept.
        s.append("  v_TexCoord[").append(i).append("] = (").append(TEX_MATRIX_UNIFORMS[i]).append(" * vec4(")
          .append(EXTRA_ATTRIBS[i]).append(", 0.0, 1.0)).xy;\n");
      }
    }
    if(fog) {
      // Eye space looks down -z, so negating z gives a positive depth in front of the camera.
      s.append("  v_FogDepth = -eyePos.z;\n");
    }
    s.append("}\n");
    return s.toString();
  }

}
