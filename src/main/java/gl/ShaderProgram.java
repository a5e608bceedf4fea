/*
 * Wraps a GL program built from one vertex shader and one fragment shader. link compiles whichever
 * shader has no id yet and links the two. On success it queries attribute and uniform locations,
 * turning each uniform it finds into a binding action on the renderer. use activates the program,
 * enables as many attribute arrays as were found, and binds every uniform. link must succeed
 * before use or unbindAll, because the location and binding arrays are only built there.
 */
package gl;

import app.log.Diagnostics;
import app.resource.IdHolder;
import app.util.ArrayUtil;
import app.util.Bounds;
import app.collection.EntityList;

public class ShaderProgram implements IdHolder {
  
  protected UniformBinding[] uniforms;
  /**
   * Runs parallel to attribSizes: entry i is a found attribute location, and attribSizes[i] is the
   * tag recorded for it.
   */
  int[] attribLocations;
  int[] attribSizes;
  int programId;
  /**
   * Starts at -1 and grows by one on each use call, so it reads 0 after the first use.
   */
  int linkCount;
  private final TextureRendererBase renderer;
  final VertexShader vertexShader;
  final FragmentShader fragmentShader;
  
  public ShaderProgram(TextureRendererBase renderer, VertexShader vs, FragmentShader fs) {
    programId = 0;
    linkCount = -1;
    this.renderer = renderer;
    vertexShader = vs;
    fragmentShader = fs;
  }
  private void bindUniforms(GlRenderer forPipe, EntityList uniforms) {
    GlApi gl = forPipe.gl;
    // Each uniform missing from the program (location -1) is skipped, so the list holds only what
    // the shader declares, in this order.
    int location = getLocation(gl, "u_MVMatrix");
    if(location != -1) {
      uniforms.add(forPipe.new ViewAction(location));
    }
    location = getLocation(gl, "u_MVPMatrix");
    if(location != -1) {
      uniforms.add(forPipe.new ModelViewAction(location));
    }
    location = getLocation(gl, "u_DrawColor");
    if(location != -1) {
      uniforms.add(forPipe.new ArrayUniformAction(location));
    }
    int n = renderer.getMaxTextureUnits();
    // The texture matrix, sampler and environment uniforms are looked up per unit, and each
    // binding keeps its unit index i.
    for(int i = 0; i < n; ++i) {
      if(ShaderBase.TEX_MATRIX_UNIFORMS != null) {
        location = getLocation(gl, ShaderBase.TEX_MATRIX_UNIFORMS[i]);
        if(location != -1) {
          uniforms.add(forPipe.new TextureStateAction(location, i));
        }
      }
      location = getLocation(gl, ShaderBase.TEX_SAMPLER_UNIFORMS[i]);
      if(location != -1) {
        uniforms.add(forPipe.new IntUniformAction(location, i));
      }
      location = getLocation(gl, ShaderBase.TEX_ENV_UNIFORMS[i]);
      if(location != -1) {
        uniforms.add(forPipe.new TextureMatrixAction(location, i));
      }
    }
    location = getLocation(gl, "u_Lights");
    if(location != -1) {
      uniforms.add(forPipe.new MatrixArrayUniformAction(location));
    }
    location = getLocation(gl, "u_Material");
    if(location != -1) {
      uniforms.add(forPipe.new FloatArrayUniformAction(location));
    }
    location = getLocation(gl, "u_AlphaThreshold");
    if(location != -1) {
      uniforms.add(forPipe.new FloatUniformAction(location));
    }
    location = getLocation(gl, "u_FogMode");
    if(location != -1) {
      // The fog binding also receives the u_FogData and u_FogColor locations, which are passed as
      // -1 when absent.
      uniforms.add(forPipe.new MaterialUniformAction(location, getLocation(gl, "u_FogData"), getLocation(gl, "u_FogColor")));
    }
  }
  private int getLocation(GlApi gl, String name) {
    int value;
    // Names starting with "a_" are looked up as vertex attributes, and everything else as
    // uniforms.
    if(name.startsWith("a_")) {
      value = gl.getAttribLocation(programId, name);
    }
    else {
      value = gl.getUniformLocation(programId, name);
    }
    return value;
  }
  // Looks up names in order and stops at the first one that is not found
  private int[] getAttribLocations(GlApi gl, String[] names) {
    int n = names.length;
    int off = 0;
    int[] locations = new int[n];
    for(int a = 0; a < n; ++a) {
      int location = getLocation(gl, names[a]);
      if(location == -1) {
        break;
      }
      locations[a] = location;
      ++off;
    }
    // A missing first name yields null instead of an empty array; for example, locations 3, 4, -1
    // give {3, 4}.
    if(off == 0) {
      return null;
    }
    int[] results = new int[off];
    return ArrayUtil.copyPrefix(locations, results);
  }
  private void setupUniforms(GlRenderer pipe) {
    GlApi gl = pipe.gl;
    EntityList bindings = new EntityList(4, 8);
    Bounds locations = new Bounds(4, 4);
    Bounds sizes = new Bounds(4, 4);
    int location = getLocation(gl, "a_Position");
    if(location != -1) {
      locations.add(location);
      sizes.add(1);
    }
    location = getLocation(gl, "a_Normal");
    if(location != -1) {
      locations.add(location);
      sizes.add(2);
    }
    location = getLocation(gl, "a_Color");
    if(location != -1) {
      locations.add(location);
      sizes.add(3);
    }
    // Extra attributes are appended after position, normal and color, and each is tagged 5.
    int[] extras = getAttribLocations(gl, VertexShader.EXTRA_ATTRIBS);
    if(extras != null) {
      locations.addAll(extras);
      for(int a = 0; a < extras.length; ++a) {
        sizes.add(5);
      }
    }
    attribLocations = locations.toArray();
    attribSizes = sizes.toArray();
    bindUniforms(pipe, bindings);
    // The array is sized to the collected bindings and then filled from the list.
    uniforms = new UniformBinding[bindings.size()];
    bindings.setItems(uniforms);
  }
  @Override
  public final int getId() {
    return programId;
  }
  @Override
  public void setId(int val) {
    programId = val;
  }
  public final boolean isLinked() {
    return programId != 0;
  }
  protected int link(GlRenderer pipe) {
    GlApi gl = pipe.gl;
    String error = null;
    int vertexId = vertexShader.getId();
    // Shaders are compiled lazily here; an id of 0 means the shader is not compiled yet or its
    // last compile failed, and either way a compile is attempted.
    if(vertexId == 0) {
      vertexId = vertexShader.compile(gl);
    }
    int fragId = fragmentShader.getId();
    if(fragId == 0) {
      fragId = fragmentShader.compile(gl);
    }
    int id = gl.createProgram();
    if(id == 0) {
      Diagnostics.failArgument("ShaderProgram", "load", "Could not create program!");
    }
    else {
      gl.attachShader(id, vertexId);
      gl.attachShader(id, fragId);
      gl.linkProgram(id);
      int[] linked = new int[1];
      // GL_LINK_STATUS must equal 1 (GL_TRUE); on failure the program is deleted and 0 is stored,
      // so isLinked stays false.
      gl.getProgramiv(id, 35714, linked, 0);
      if(linked[0] != 1) {
        error = gl.getProgramInfoLog(id);
        gl.deleteProgram(id);
        Diagnostics.failArgument("ShaderProgram", "load", "Could not link program: " + error);
        id = 0;
      }
    }
    setId(id);
    // Locations are only queried from a successfully linked program id.
    if(id != 0) {
      setupUniforms(pipe);
    }
    return id;
  }
  void unbindAll() {
    for(int a = 0, len = uniforms.length; a < len; ++a) {
      UniformBinding uniform = uniforms[a];
      uniform.unbind();
    }
  }
  public void use(GlRenderer pipe) {
    GlApi gl = pipe.gl;
    gl.useProgram(programId);
    // The number of attribute arrays enabled equals the count of locations found, not their
    // values.
    pipe.setEnabledAttribs(this.attribLocations.length);
    for(int a = 0, len = uniforms.length; a < len; ++a) {
      UniformBinding uniform = uniforms[a];
      uniform.bind();
    }
    linkCount += 1;
  }

}
