/*
 * Pools scene nodes in buckets keyed by a type and id pair. The keys and buckets lists run in
 * parallel: a pair's index in keys is its bucket's index in buckets, and addKey appends to both
 * lists together to keep it so. add files a node in its bucket, take pops the last node of one,
 * and destroy passes every bucket to DestroyUtil.destroyAll and then drops both lists.
 */
package app.scene3;

import app.collection.EntityList;
import app.draw.DrawList;
import app.util.Destroyable;
import app.util.DestroyUtil;

public class NodeCache implements Destroyable {

  private DrawList keys = new DrawList(16, 16);

  private EntityList buckets;

  private boolean exclusive;

  private final Stage owner;

  private boolean destroying;

  private final int capacity = 16;

  public NodeCache(Stage owner, boolean exclusive, int capacity) {
    this.owner = owner;
    this.exclusive = exclusive;
    keys = new DrawList(capacity, capacity);
    buckets = new EntityList(capacity, capacity);
  }

  public void add(SceneNode node) {
    // While destroy is running, a node handed back is destroyed here rather than pooled.
    if (destroying) {
      node.destroy();
    } else {
      getBucket(node.getType(), node.getId()).add(node);
    }
  }

  protected int addKey(int type, int shape) {
    int n = keys.size();
    keys.add(type, shape);
    buckets.add(new EntityList(capacity));
    return n;
  }

  protected EntityList getBucket(int type, int id) {
    return findBucket(type, id, true);
  }

  protected EntityList findBucket(int type, int shape, boolean create) {
    // A miss gives -1, and addKey then appends the pair with an empty bucket at the same new
    // index, which it returns.
    int n = keys.indexOf(type, shape, create);
    if (n == -1) {
      n = addKey(type, shape);
    }
    return (EntityList) buckets.get(n);
  }

  /** A pooled node of the type and id, taken out of the pool, or null when there is none. */
  public SceneNode take(int type, int id) {
    if (destroying) {
      return null;
    }
    return (SceneNode) findBucket(type, id, true).removeLast();
  }

  public void destroy() {
    destroying = true;
    int count = buckets.size();
    for (int i = 0; i < count; i++) {
      DestroyUtil.destroyAll((EntityList) buckets.get(i));
    }
    this.buckets = null;
    this.keys = null;
    destroying = false;
  }

}
