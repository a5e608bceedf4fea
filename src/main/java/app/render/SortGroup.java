/*
 * Scene group that counts children with alpha below 255 and moves them behind the opaque ones at
 * the next renderTo after the count changes. It also lists every Transform2D below it. Insertions
 * and removals add or drop the entity, or a child group's whole list, and each change repeats up
 * through the parent SortGroups. In sort mode 1, renderTo shows only one child chosen by opacity
 * against view distance.
 */
package app.render;

import app.collection.EntityList;
import app.collection.EntityList;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.DrawableNode;
import app.graphics.NodeRenderer;
import app.loader.AbstractBinaryLoader;
import app.scene3.NodeQuery;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.vecmath.Vector3;
import java.io.DataInput;
import java.io.IOException;

/**
 * A group node that keeps its transparent children after the opaque ones and
 * tracks the Transform2D nodes below it.
 */
public class SortGroup extends Node3D implements NodeRenderer {

	/**
	 * One vector shared by all instances, holding the view translation during a renderTo call.
	 */
	private static final Vector3 scratch = new Vector3();

	private short sortMode;
	/**
	 * Child left visible by the last range pass, or -1 when none was in range.
	 */
	private short sortedIndex;
	/** Transform2D nodes in this subtree, null when there are none */
	private EntityList sortQueue;

	/** The number of transparent children */
	private short depthCount;

	public SortGroup(Stage owner) {
		this(owner, 13);
	}

	protected SortGroup(Stage owner, int type) {
		super(owner, type);
		setDirty(2, 128);
		// no sorting by default
		setSortMode(0);
	}

	/**
	 * Copy constructor
	 */
	public SortGroup(SortGroup source) {
		super(source);
        EntityList queue = source.sortQueue;
        if (queue == null) {
			sortQueue = null;
        } else {
			sortQueue = new EntityList(queue.size());
	        // The list is rebuilt by collecting nodes of type 403, the type Transform2D passes to
	        // its base, from the copy's own subtree.
	        NodeQuery.collect(this, 403, -2, sortQueue);
        }
        depthCount = source.depthCount;
        sortMode = source.sortMode;
	}

	private void addAllToQueue(EntityList subset) {
        int i = 0;
        for(int n = subset.size(); i < n;++i)
            addToQueue((Transform2D)subset.get(i));
    }

    private void addToQueue(Transform2D entity) {
        if(sortQueue == null)
            sortQueue = new EntityList(2, 2);
        // place in queue
        sortQueue.add(entity);
        // propagate up the tree
        SceneNode parent = this.parent3;
        // Each ancestor SortGroup also gets the entity, so a group's list covers its whole
        // subtree. The walk stops at the first parent that is not a SortGroup.
        if(parent instanceof SortGroup)
            ((SortGroup)parent).addToQueue(entity);
    }

	private static int findIndex(SceneNode[] subject, int start, int end, int alpha) {
		// Scans start through end inclusive for the first child whose alpha equals the given
		// value, and returns -1 if none does.
		for(;start <= end;++start) {
			Node3D test = (Node3D)subject[start];
			if(test.getAlpha() == alpha)
				return start;
		}
		// not found
		return -1;
	}

	@Override
	public Object copy() {
		return new SortGroup(this);
	}

	private void decrementDepth() {
		depthCount--;
		// Any count change marks the group so sortChildren runs at the next renderTo.
		setDirty(3, 512);
	}

	protected void handleEvent(Node3D change, int reason) {
		// Reason 0 lowers the transparent count and reason 1 raises it; other reasons are ignored.
		switch(reason) {
		case 0:
			decrementDepth();
			break;
		case 1:
			incrementDepth();
			break;
		}
	}

	private void incrementDepth() {
		depthCount++;
		setDirty(3, 512);
	}
    public final EntityList getQueue() {
		return sortQueue;
    }


    @Override
    public SceneNode removeChildAtOrdered(int position, boolean mark) {
        SceneNode old = super.removeChildAtOrdered(position, mark);
        if(old != null) {
			DrawableNode othernode = (DrawableNode)old;
            // A removed child with alpha below 255 was counted at insertion, so the count drops to
            // match.
            if(othernode.getAlpha() < 255)
                decrementDepth();
            if(othernode instanceof Transform2D)
                removeFromQueue((Transform2D)othernode);
            if(othernode instanceof SortGroup) {
                EntityList subset = ((SortGroup)othernode).sortQueue;
                if(subset != null)
                    removeAllFromQueue(subset);
            }
        }
        return old;
    }

    private void removeAllFromQueue(EntityList subset) {
        int i = 0;
        for(int n = subset.size(); i < n;++i)
            removeFromQueue((Transform2D)subset.get(i));
    }

    private void removeFromQueue(Transform2D entity) {
        // remove entity from queue
        sortQueue.remove(entity);
        // An emptied list becomes null, keeping the rule that sortQueue is null when no
        // Transform2D is below.
        if(sortQueue.size() == 0)
            sortQueue = null;
        // remove from parent hierarchy
        SceneNode parent = this.parent3;
        if(parent instanceof SortGroup)
            ((SortGroup)parent).removeFromQueue(entity);
    }

	/** Sets the sort mode, 0 for none */
	public void setSortMode(int type) {
        sortMode = (short)type;
    }

    @Override
    public SceneNode insertChild(int position, SceneNode child) {
        SceneNode old = super.insertChild(position, child);
        if(child != null) {
			// for reordering children
			if(sortMode != 0)
				child.setDirty(2, 8);
			DrawableNode node = (DrawableNode)child;
			// Alpha is read at insertion; later changes reach the count only through handleEvent.
			if(node.getAlpha() < 255)
				incrementDepth();
			// set up queue and prepare for propagation
			if(node instanceof Transform2D)
				addToQueue((Transform2D)node);
			// extract the contents
			if(node instanceof SortGroup) {
				EntityList subset = ((SortGroup)node).sortQueue;
				if(subset != null)
					addAllToQueue(subset);
			}
		}
        return old;
    }

    @Override
    public void renderTo(DrawContext context, Transform parentTrack, int flags) {
        if(isDirty(3, 512))
            sortChildren();
        if(sortMode == 1) {
            int n = children.size();
			if(n > 0) {
				Transform view = ((Renderer3D)context).getSecondaryBuffer();
				Transform delta = view.getChild(1);
				// The view transform is combined with the parent transform, and its translation is
				// compared as a squared length, so no square root is needed.
				delta.applyTransform(view);
				delta.applyAnimation(0, parentTrack);
				// for length test
				Vector3 target = SortGroup.scratch;
				delta.getTranslationVec(target);
				view.setFlag(1);
				float lensq = target.lengthSquared();
				SceneNode[] contents = (SceneNode[])children.getArray();;
				int top = -1;
				// i walks the array slots while m counts non-null children, so null gaps do not
				// cut short the n children visited.
				for(int i = 0,m = 0;m < n;++i) {
					Node3D entity = (Node3D)contents[i];
					if(entity == null)
						continue;
					// Opacity acts as the child's range: opacity 5 gives 25, which covers a view
					// translation of length up to 5. Later children in range overwrite top.
					float entsq = entity.opacity;
					entsq *= entsq;
					// compare lengths
					if(entsq >= lensq)
						top = i;
					// hide the object
					entity.setVisible(false);
					m++;
				}
				// show only the last child in range
				if(top != -1)
					contents[top].setVisible(true);
				sortedIndex = (short)top;
			}
        }
    }

	private void sortChildren() {
        clearDirty(3, 512);
		if(depthCount > 0) {
			SceneNode[] subject = (SceneNode[])children.getArray();
			int end = children.size();
            int i = 0;
			// Transparent children belong in the last depthCount slots; 5 children with 2
			// transparent means slots 3 and 4.
			int beginTransparent = end - depthCount;
			for(int n = beginTransparent;i < n;++i) {
				Node3D cur = (Node3D)subject[i];
				// for every transparent object not in the right section
				if(cur.getAlpha() < 255) {
					// A transparent child found before that section swaps places with the first
					// opaque child inside it.
					int newpos = findIndex(subject, beginTransparent, end - 1, 255);
					// swap entities
					subject[i] = subject[newpos];
					subject[newpos] = cur;
				}
			}
		}
	}

	@Override
	public boolean isSolid() {
        return true;
	}

	@Override
	public void readFrom(DataInput alpha, AbstractBinaryLoader contRegistry) throws IOException {
		// Base data is read first, then the loader converts the extended data under code 13, the
		// type the default constructor passes.
		super.readFrom(alpha, contRegistry);
		// process extended data
		contRegistry.convertItem(13, this, alpha);
	}

}
