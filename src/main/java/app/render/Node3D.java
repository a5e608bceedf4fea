/*
 * Provides the shared base for nodes in a stage's 3D tree. It keeps an enable flag, an optional
 * outline index buffer, a pair of alignment references and a retain count. renderTree walks the
 * subtree recursively: it pushes each node's non-identity matrix onto a caller-supplied stack,
 * copies the accumulated transform into the outline's secondary matrix, and pops again on the way
 * out. Child insertion and removal pass through RefUtil.replaceItem, onRetain and onRelease adjust
 * the retain count, and color changes are forwarded to a SortGroup parent.
 */
package app.render;

import app.collection.EntityList;
import app.geom.MatrixStack;
import app.geom.PooledMatrixStack;
import app.geom.ScaleTransform;
import app.geom.Transform;
import app.graphics.TwoColorNode;
import app.loader.AbstractBinaryLoader;
import app.math.MathUtil;
import app.ref.UncountedReference;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.texture.Texture;
import java.io.DataInput;
import java.io.IOException;
import ui.ref.RefListener;
import ui.ref.RefUtil;

/**
 * Base node class for nodes in a {@link app.scene3.Stage}.
 */
public abstract class Node3D extends TwoColorNode implements RefListener, app.graphics.DrawableNode
{
    float opacity;

    protected static final Texture defaultStyle = MathUtil.getProvider();

    /**
     * Set together by setAlignment, where the first node/target pair goes to Z and the second to
     * Y; the copy constructor copies them by reference.
     */
    private Node3D alignYNode, alignZNode;
    private int alignYTarget, alignZTarget;

    /**
     * Raised by every onRetain and lowered by onRelease unless the releasing reference is an
     * UncountedReference; the copy constructor copies it as is rather than starting at zero.
     */
    private short refCount;

    /**
     * Optional index buffer. setOutline keeps flag 128 of group 3 in step with whether it is null,
     * and renderTree refreshes its secondary matrix.
     */
    protected IndexBuffer outline;

    protected Node3D(Node3D node)
    {
        super(node);
        refCount = node.refCount;

        alignYNode   = node.alignYNode;
        alignZNode   = node.alignZNode;
        alignYTarget = node.alignYTarget;
        alignZTarget = node.alignZTarget;

        // The outline is passed through IndexBuffer.copyOf rather than assigned directly like the
        // alignment fields.
        outline = IndexBuffer.copyOf(node.outline);
    }

    /**
     * Constructs a Node3D for a given Stage and id.
     */
    protected Node3D(Stage stage, int id)
    {
        // Delegates with an identifier of 0.
        this(stage, id, 0);
    }

    /**
     * Constructs a Node3D for a given Stage, id, and identifier.
     */
    protected Node3D(Stage stage, int id, int ident)
    {
        super(stage, id, ident, 0);

        /* Enable the new object by default */
        setEnabled(true);

        // Applied after enabling; the copy constructor does not call setFlags(6, -1).
        setFlags(6, -1);
    }

    /**
     * Performs node-specific notification processing. This implementation
     * notifies a parent that is a {@link SortGroup}.
     */
    @Override
    protected void onColorChanged(int index)
    {
        super.onColorChanged(index);
        // Index 2 is never forwarded. Every other index reaches handleEvent after the superclass
        // has processed it, and only when the parent is a SortGroup.
        if ((index != 2) && (parent3 != null) && (parent3 instanceof SortGroup))
        {
            ((SortGroup)parent3).handleEvent(this, index);
        }
    }

    public final IndexBuffer getOutline()
    {
        return outline;
    }

    public final RenderPipeline getEnvironment()
    {
        // Casts the scene, so a node whose scene is not a RenderPipeline throws ClassCastException
        // here and in getScene2.
        return (RenderPipeline) getScene();
    }

    public final SurfaceRenderer getScene2()
    {
        return getEnvironment().getRenderer();
    }

    /**
     * Returns the shared matrix stack pool used while rendering the tree, see
     * {@link #renderTree(app.geom.MatrixStack, app.geom.ScaleTransform)}.
     */
    protected static PooledMatrixStack getRenderPool()
    {
        return renderPool;
    }

    /**
     * Tests if a given alignment target type is valid.
     */
    private static boolean isValidAlignment(int align)
    {
        // Accepts 0 through 4 inclusive, so 5 or -1 fail. 0 is the value the setAlignment message
        // calls NONE.
        return ((align >= 0) && (align <= 4));
    }

    // ========================== public/package-scope interface ===========================

    public final void setOutline(IndexBuffer ib)
    {
        outline = ib;
        // Keeps flag 128 of group 3 matching the outline's presence: set for a non-null buffer,
        // cleared for null.
        if (outline == null)
        {
            clearFlags(3, 128);
        }
        else
        {
            setFlags(3, 128);
        }
    }

    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
    }

    public void setEnabled(boolean enabled)
    {
        // Updates flag 64 of group 3 only when the requested state differs from the current one,
        // so repeating a call with the same value changes nothing.
        if (enabled != hasFlags(3, 64))
        {
            updateFlags(3, 64, enabled);
        }
    }

    /** Whether picks may hit the node (M3G Node picking enable); kept as flag 1024 of group 3. */
    public void setPickingEnabled(boolean enabled)
    {
        updateFlags(3, 1024, enabled);
    }

    @Override
    public boolean applyValue(int slot, float[] outputs)
    {
        // The superclass gets the first chance at the slot; only slots it leaves unhandled fall
        // through to the switch.
        boolean found = super.applyValue(slot, outputs);
        if (!found)
        {
            switch (slot)
            {
                case 16:
                    // Thresholds the first output at 0.5: 0.49 disables the node, while 0.5 or 0.8
                    // enables it. Marking the slot as found tells callers that slot 16 was
                    // consumed.
                    setEnabled(outputs[0] >= 0.5f);
                    found = true;
                    break;
            }
        }
        return found;
    }

    public void setAlignment(Node3D node0, int anchor0, Node3D node1, int anchor1)
    {
        // Both targets must be in range before the other checks run.
        if (!(isValidAlignment(anchor0) && isValidAlignment(anchor1)))
        {
            throw new IllegalArgumentException("Node3D.setAlignment(): Invalid target type(s) - " + anchor0 + " " + anchor1);
        }
        else if ((node0 == node1) && (anchor0 == anchor1) && (anchor0 != 0))
        {
            // Reached when both pairs name the same node and the same nonzero target. The same
            // node with two different targets, or with target 0 on both, is allowed.
            throw new IllegalArgumentException("Node3D.setAlignment(): Z and Y nodes and targets are identical and != NONE.");
        }
        else if ((node0 == this) || (node1 == this))
        {
            // Neither reference may be this node itself; null references pass every check.
            throw new IllegalArgumentException("Node3D.setAlignment(): References cannot be equal to this.");
        }

        alignZNode = node0;
        alignZTarget = anchor0;
        alignYNode = node1;
        alignYTarget = anchor1;
    }

    /**
     * Pushes this node's matrix, updates the outline's matrix and renders the children recursively.
     */
    protected void renderTree(MatrixStack matStack, ScaleTransform scale)
    {
        // A node lacking flag 256 of group 3 is skipped entirely, including its outline and all of
        // its children.
        if (hasFlags(3, 256))
        {
            Transform matrix = getMatrix();
            // A null or identity matrix skips the push; the same boolean later decides whether to
            // pop.
            final boolean resetMatrix = (matrix != null) && !matrix.isIdentity();

            if (resetMatrix)
            {
                matStack.push().applyAnimation(0, matrix);
            }

            if (outline != null)
            {
                Transform currentMatrix = matStack.getCurrent();
                // The outline receives the accumulated transform of all ancestors plus this node,
                // then the scale if one is given.
                outline.secondaryMatrix.applyTransform(currentMatrix);
                if (scale != null)
                {
                    outline.secondaryMatrix.applyAnimation(2, scale);
                }
            }

            EntityList children = this.children;
            if (children != null)
            {
                // The backing array may hold null slots, so the loop walks indices until it has
                // seen n non-null children rather than stopping at index n. For example, a used
                // count of 2 with array [a, null, b] visits indices 0 to 2.
                final int n = children.getUsedCount();
                if (n > 0)
                {
                    SceneNode[] camEntities = (SceneNode[])children.getArray();
                    for (int i = 0, count = 0; count < n; i++)
                    {
                        // Each non-null child must be a Node3D, or the cast below throws
                        // ClassCastException.
                        SceneNode child = camEntities[i];
                        if (child != null)
                        {
                            ((Node3D)child).renderTree(matStack, scale);
                            count++;
                        }
                    }
                }
            }

            // Pops only what was pushed above, leaving the stack as the caller handed it.
            if (resetMatrix) matStack.pop();
        }
    }

    @Override
    public void onRelease(Object ont)
    {
        // Releases through an UncountedReference leave the count unchanged, while onRetain counts
        // every retain.
        if (!(ont instanceof UncountedReference))
        {
            refCount--;
        }
    }

    @Override
    protected int getMode()
    {
        return 7;
    }

    @Override
    public SceneNode removeChildAtOrdered(int removeAt, boolean preserve)
    {
        SceneNode child = super.removeChildAtOrdered(removeAt, preserve);
        if (child != null)
        {
            // Called only when the superclass actually removed a child; a null result skips it.
            RefUtil.replaceItem(this, null, child);
        }
        return child;
    }

    @Override
    public final void onRetain(Object obj)
    {
        refCount++;
    }

    @Override
    public SceneNode insertChild(int addAt, SceneNode add)
    {
        SceneNode node = super.insertChild(addAt, add);
        // Passes the argument and whatever the superclass returned, in that order.
        RefUtil.replaceItem(this, add, node);
        return node;
    }

    @Override
    public void readFrom(DataInput src, AbstractBinaryLoader loader) throws IOException
    {
        // After the superclass fields, three conversions read from the stream in order: item 450
        // into this node, 416 into the matrix from prepareMatrix, then 451 into this node.
        // Reordering them would misread the data.
        super.readFrom(src, loader);
        loader.convertItem(450, this, src);
        loader.convertItem(416, prepareMatrix(), src);
        loader.convertItem(451, this, src);
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }

    /**
     * Shared by all nodes and returned by getRenderPool; created once at class load with a
     * constructor argument of 16.
     */
    private static final PooledMatrixStack renderPool = new PooledMatrixStack(16);
}
