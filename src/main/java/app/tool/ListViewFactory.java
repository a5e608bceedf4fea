/*
 * Builds ListView editors through the owning tool, wiring the given control as listener when it
 * implements SelectionListener; createDefault uses id 575 with 0.
 */
package app.tool;

public abstract class ListViewFactory {
	
	
	public static ListView createDefault(SyncedControl tool) {
		return create(tool, 575, 0);
	}
	
	public static ListView create(SyncedControl tool, int id, int argOrFlags) {
		AbstractSceneTool scene = tool.getOwner();
		ListView list = (ListView) scene.createEditor(id, argOrFlags, 589505315);
	    if (tool instanceof SelectionListener) {
	        list.setListener((SelectionListener)tool);
	    }
		return list;
	}
	
	
}
