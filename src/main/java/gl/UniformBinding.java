/*
 * Base for an action tied to one uniform location; ShaderProgram.use binds each one, and unbindAll
 * unbinds each one.
 */
package gl;

public abstract class UniformBinding {
  
  public final int location;
  
  public UniformBinding(int location) {
    this.location = location;
  }
  
  public abstract void bind();
  public abstract void unbind();

}
