package batch;

/**
 * The owner of a Queue: creates and deletes the objects whose ids the queue hands out, and is told
 * after each batch of ids made or released.
 */
public interface Renderable {

    /**
     * Writes len new object ids of the given type into ids, starting at off.
     */
    void genObjects(int type, int[] ids, int off, int len);

    /**
     * Deletes the len objects of the given type whose ids are in ids, starting at off.
     */
    void releaseObjects(int type, int[] ids, int off, int len);

    /**
     * Called after genObjects has filled ids[off] to ids[off + count - 1].
     */
    void onBatch(int type, int[] ids, int off, int count);

    /**
     * Called after releaseObjects has deleted ids[off] to ids[off + count - 1].
     */
    void onBatchEnd(int type, int[] ids, int off, int count);
}
