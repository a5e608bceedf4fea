/*
 * Caches generated vertex shaders, fragment shaders and program wrappers so that equal flag
 * combinations reuse the same objects. getProgram resolves a vertex shader from flags and a
 * fragment shader from flags and texture offsets. It then finds or creates the program for that
 * exact pair. releaseAll hands each list to a resource slot, which deletes the GL objects when the
 * context goes away.
 */
package gl;

import app.core.CacheUtil;
import app.collection.EntityList;

public class ShaderCache {
  
  private final EntityList vertexShaders;
  private final EntityList fragmentShaders;
  private final EntityList programs;
  private final TextureRendererBase renderer;
  protected final ResourceSlot vertexUniforms;
  protected final ResourceSlot fragmentUniforms;
  protected final ResourceSlot programUniforms;
  
  public ShaderCache(TextureRendererBase renderer) {
    vertexShaders = new EntityList(8, 8);
    fragmentShaders = new EntityList(8, 8);
    programs = new EntityList(8, 8);
    this.renderer = renderer;
    // Slot types 2, 3 and 4 are the object types that TextureRendererBase.releaseObjects deletes
    // as shaders (2 and 3) and as programs (4).
    vertexUniforms = new ResourceSlot(renderer, 2, 0);
    fragmentUniforms = new ResourceSlot(renderer, 3, 0);
    programUniforms = new ResourceSlot(renderer, 4, 0);
  }
  /**
   * Always creates and appends a new shader without checking for an existing one;
   * findFragmentShader is the lookup path.
   */
  public FragmentShader getFragmentShader(String name, String label, int uniformFlags, int[] texOffsets, int off) {
    FragmentShader fs = new FragmentShader(name, uniformFlags, texOffsets, off);
    fs.setLabel(label);
    fragmentShaders.add(fs);
    return fs;
  }
  public VertexShader getVertexShader(String name, String label, int kind) {
    VertexShader vs = new VertexShader(name, kind);
    vs.setLabel(label);
    vertexShaders.add(vs);
    return vs;
  }
  public FragmentShader findFragmentShader(int uniformFlags, int[] texOffsets, int off) {
    FragmentShader found = null;
    int n = fragmentShaders.size();
    // Scans the list in order, and the first shader whose matches() accepts the flags and offsets
    // wins.
    for(int a = 0; a < n; ++a) {
      FragmentShader fs = (FragmentShader)fragmentShaders.get(a);
      if(fs.matches(uniformFlags, texOffsets, off)) {
        found = fs;
        break;
      }
    }
    if(found == null) {
      String label = FragmentShader.labelFor(uniformFlags);
      String name = FragmentShader.buildSource(uniformFlags, 2, texOffsets, off);
      found = getFragmentShader(name, label, uniformFlags, texOffsets, off);
    }
    return found;
  }
  public ShaderProgram getProgram(int vflags, int fflags, int lightCount, int[] texUnits, int off) {
    // Light bits are folded into the vertex flags so that lit and unlit draws resolve to different
    // vertex shaders; a count of 0 or less leaves vflags unchanged.
    if(lightCount > 0) {
      int lightFlags = VertexShader.lightBits(lightCount);
      vflags |= lightFlags;
    }
    VertexShader vs = getVertexShaderFor(vflags);
    FragmentShader fs = findFragmentShader(fflags, texUnits, off);
    ShaderProgram found = findProgram(vs, fs);
    if(found == null) {
      found = new ShaderProgram(renderer, vs, fs);
      programs.add(found);
    }
    return found;
  }
  public ShaderProgram findProgram(VertexShader vs, FragmentShader fs) {
    ShaderProgram found = null;
    int n = programs.size();
    for(int a = 0; a < n; ++a) {
      ShaderProgram program = (ShaderProgram)programs.get(a);
      // Shaders are compared by reference, which works because both come from these caches and
      // equal flags yield the same instances.
      if(program.vertexShader == vs && program.fragmentShader == fs) {
        found = program;
        break;
      }
    }
    return found;
  }
  public VertexShader getVertexShaderFor(int vflags) {
    // A miss here generates source and a label from the flags and caches the new shader, so the
    // next call with the same vflags finds it.
    VertexShader found = (VertexShader)CacheUtil.findByKey(vertexShaders, vflags, 3);
    if(found == null) {
      String label = VertexShader.labelFor(vflags, 2, 8);
      String name = VertexShader.buildSource(vflags, 2, 8);
      found = getVertexShader(name, label, vflags);
    }
    return found;
  }
  public void releaseAll() {
    // Releases the vertex shaders, then the fragment shaders, then the programs, each through its
    // own slot.
    releaseCache(vertexUniforms, vertexShaders);
    releaseCache(fragmentUniforms, fragmentShaders);
    releaseCache(programUniforms, programs);
  }
  public void releaseCache(ResourceSlot slot, EntityList items) {
    slot.release(items, false);
  }
}
