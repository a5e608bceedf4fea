/*
 * Carries the owning tool as layout arguments; copy() yields a new context sharing the same tool
 * reference.
 */
package app.tool;

import ui.scene.SceneArgs;

public class ItemContext extends SceneArgs {
	
	
	public final AbstractSceneTool tool;
	
	public ItemContext(ItemContext other) {
		super(other);
		this.tool = other.tool;
	}
	
	public ItemContext(AbstractSceneTool tool) {
		this.tool = tool;
	}
	
	@Override
	public Object copy() {
		return new ItemContext(this);
	}
	
}
