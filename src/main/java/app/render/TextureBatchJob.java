/*
 * Schedules batching tasks on a stage. addJobs registers one job per task name, and each job holds
 * its weight, edge, flip, sampling and slot values. When execute runs, it finds or creates a
 * MorphMesh on the first node, detaches the mesh from its parent and passes it to
 * Batcher.createBatch.
 */
package app.render;

import app.batch.Batcher;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.task.TaskBase;
import app.ui.node.Node;

public class TextureBatchJob extends TaskBase
{
	private final int samplingMode;
	private float weight;
	private final boolean clampEdges;
	private final boolean flipY;
	private int slotIndex;
	private boolean pendingOverride;

	public TextureBatchJob(int from, int result, int callback, String direction,
							float value1, boolean value2, boolean value3, int value4, int value5)
	{
		super(from, result, callback, direction);
		this.weight = value1;
		this.samplingMode = value4;
		this.clampEdges = value2;
		this.flipY = value3;
		this.slotIndex = value5;
	}

	public static void addJobs(Stage stage,
								int[] layerId, int listid, String[] tasks, float[] stub,
								boolean direction, boolean state, boolean task,
								int element, int placed)
	{
		int index = 0;

		// layerId needs two entries per task and stub one. For example, three tasks read
		// layerId[0..5] and stub[0..2].
		for (int i = 0; i < tasks.length; i++)
		{
			// layerId holds two values per task
			int layer = layerId[index++];
			int result = layerId[index++];

			TextureBatchJob job = new TextureBatchJob(layer, result, listid, tasks[i],
					stub[i], direction, state, element, placed);

			if (task)
			{
				job.pendingOverride = true;
			}

			stage.registerLayer(job);
		}
	}

	@Override protected Object execute(Object data)
	{
		// data must be a Node array whose first element is a SceneNode, and only objs[0] is used.
		Node[] objs = (Node[]) data;
		MorphMesh source = (MorphMesh) DirtyFlags.findOrCreate((SceneNode) objs[0],
			400, -2);

		source.getParent3().removeChild(source);

		// The flag is set by addJobs when its task argument is true.
		if (pendingOverride)
		{
			source.setIntParam(3, 32);
		}

		return Batcher.createBatch(source.getEnvironment(),
			new Object[] { source }, weight, clampEdges, flipY, null, samplingMode);
	}
}
