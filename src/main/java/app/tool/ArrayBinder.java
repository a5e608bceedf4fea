/*
 * For each name, looks up its root node, asks the tool to pick a replacement from a copy of the
 * matching target, and tags the result with one unique name shared by the whole call. All four
 * parallel arrays then go to applyParallelArrays. When the tool has a tag, only names in the tag's
 * scene are bound, each relative to the tag's root node, and the tag is cleared afterwards.
 */
package app.tool;

import app.scene3.SceneNode;

/** Copies each target for its named node and hands all arrays back to the tool. */

class ArrayBinder{

	public final SceneNode[] targets;
	public final String[] names;

	public ArrayBinder(SceneNode[] targets, String[] names){
		this.targets = targets;
		this.names = names;
	}

	public void bindAll(AbstractSceneTool owner){
		SceneNode ptr;
		final String uid = owner.nextUniqueName();
		final String groupKey = owner.getTag();
		int groupIndex;
		SceneNode relativeSrc;
		if(groupKey == null){ groupIndex = -1; relativeSrc = null; }
		else{
			relativeSrc = owner.findRootNode(groupKey);
			groupIndex = owner.getSceneIndex(groupKey);
		}
		final SceneNode[] targets = this.targets;
		final int count = targets.length;
		final SceneNode[] replacements = new SceneNode[count];
		final SceneNode[] src = new SceneNode[count];
		final SceneNode[] handles = new SceneNode[count];
		final String[] names = this.names;
		for(int i = 0; i < count; ++i){
			final String name = names[i];
			SceneNode list;
			if(groupKey == null || (owner.getSceneIndex(name) == groupIndex)){
				list = owner.findRootNode(name);
				SceneNode relative;
				if(relativeSrc != null){ relative = relativeSrc; }
				else{ relative = list; }
				ptr = owner.pickTarget(list, relative, ((SceneNode)targets[i].copy()));
				// Entries whose pick is null, or whose name lies in another scene, stay null in
				// src, replacements and handles.
				if(ptr != null){
					ptr.appendName(uid);
					src[i] = list;
					replacements[i] = ptr;
					handles[i] = relative;
				}
			}
		}
		owner.applyParallelArrays(targets, src, replacements, handles);
		if(groupKey != null)
			{ owner.setTag(null); }
	}
}
