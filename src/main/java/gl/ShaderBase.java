/*
 * Base for a single GL shader stage: it stores a shader type and its source, compiles them through
 * GlApi on demand, and keeps the resulting GL id for later attachment and deletion. Helper methods
 * build the uniform and varying declaration strings used in generated source.
 */
package gl;

import app.action.BaseAction;
import app.log.Diagnostics;
import app.resource.IdHolder;
import app.text2.Strings;

public abstract class ShaderBase extends BaseAction implements IdHolder {
  
  public static final String[] TEX_MATRIX_UNIFORMS = Strings.numberedNames("u_TexMatrix", 0, 2);
  public static final String[] TEX_SAMPLER_UNIFORMS = Strings.numberedNames("u_TexSampler", 0, 2);
  public static final String[] TEX_ENV_UNIFORMS = Strings.numberedNames("u_TexEnvironment", 0, 2);
  
  /**
   * Returns the new shader id, or 0 when creation or compilation fails; a shader that fails to
   * compile is deleted before the failure is reported.
   */
  protected static int compileShader(GlApi gl, int shaderType, String source) {
    int id = gl.createShader(shaderType);
    if(id == 0) {
      Diagnostics.failArgument("Shader", "compile", "Could not create shader " + shaderType);
    }
    else {
      gl.shaderSource(id, source);
      gl.compileShader(id);
      int[] compiled = new int[1];
      // Queries GL_COMPILE_STATUS; a value of zero means the compile failed, and the info log
      // holds the reason.
      gl.getShaderiv(id, 35713, compiled, 0);
      if(compiled[0] == 0) {
        String error = gl.getShaderInfoLog(id);
        gl.deleteShader(id);
        Diagnostics.failArgument("Shader", "compile", "Could not compile shader " + shaderType + ": " + error + "\n" + source);
        id = 0;
      }
    }
    return id;
  }
  
  protected static String lightsUniformName(int index) {
    // Reserves four vec4 slots per light; for example, index 3 gives "vec4 u_Lights[12]".
    return "vec4 u_Lights[" + index * 4 + "]";
  }
  
  protected static String texCoordName(int name) {
    return "vec2 v_TexCoord[" + name + "]";
  }
  
  private final int shaderType;
  private final String source;
  private int programId;
  
  public ShaderBase(int shaderType, String source, int initialValue) {
    this.shaderType = shaderType;
    this.source = source;
    this.setType(initialValue);
  }
  
  protected int compile(GlApi gl) {
    // Goes through setId so that getId reports the compiled id, or 0 after a failure.
    this.setId(compileShader(gl, shaderType, source));
    return programId;
  }
  @Override
  public final int getId() {
    return programId;
  }
  @Override
  public void setId(int val) {
    programId = val;
  }
  public void setLabel(String name) {
    
  }
}
