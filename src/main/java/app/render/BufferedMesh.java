package app.render;

import app.scene3.Stage;

/**
 * A mesh whose vertex, normal and index data are filled in by a subclass through
 * {@link #fillBuffers}. This is used for procedural geometry, among other things.
 */
public abstract class BufferedMesh extends MorphMesh {
	private float[] vertexData, normalData;
	private short[] indexData;


	public BufferedMesh(Stage stage, int priorMorphLevel, int order) {
		super(stage, priorMorphLevel, order, 1);
	}


	@Override
	protected boolean hasEffect() { return true; }

	/**
	 * Every query refills the arrays through the subclass and uploads the positions, so
	 * fillBuffers must write in place without resizing.
	 */
	@Override
	protected int queryEffectDepth(int availableDepth) {
		VertexArray morph1 = getMorphData().getFirstAttribute();
		// This is read before the refill, so it holds only while the array length stays the same.
		int vertexCount = vertexData.length/3;
		refreshBuffers();
		morph1.writeFloats(0, vertexData, 0, vertexCount); //upload the refreshed vertex data
		return Integer.MAX_VALUE;
	}


	/**
	 * Fills the given vertex, normal and index arrays; called by {@link #refreshBuffers()}.
	 */
	protected abstract void fillBuffers(float[] vertexData, float[] normalData, short[] indexData);


	protected final void refreshBuffers() { fillBuffers(vertexData, normalData, indexData); }
}
