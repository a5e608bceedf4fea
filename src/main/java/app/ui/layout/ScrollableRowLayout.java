/*
 * Chains its children along one axis through LayoutUtils.layoutChainAll and can limit how far they
 * move on each pass. applyBounds turns the spacing setting into a gap and a start point on the
 * axis, then runs updateScroll; the filter gives the cross axis a size from RenderUtil.bestValue.
 * Each status value is stored and sets the per-pass move limit together with speed. While that
 * limit holds nodes back, a new status marks the node dirty so the layout runs again. configure
 * picks the group flags that go with fixed or spread spacing.
 */
package app.ui.layout;

import app.collection.EntityList;
import app.geometry.BoundingBox;
import app.graphics.AlignmentUtil;
import app.render2.RenderUtil;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.vecmath.Vector3;

public class ScrollableRowLayout extends AbstractLayout {
    private float spacing;
    private Vector3 offset;
    /**
     * Holds layoutChain's result: false while the move limit held a node back.
     */
    private boolean overflowing;
    private float speed;
    /**
     * Last status value; with speed it sets the per-pass move limit.
     */
    private int index;
    private int axis;
    private float ratio;
    /**
     * Chain origin, set by applyBounds.
     */
    private Vector3 scratch;
    private float gap;

    public ScrollableRowLayout(Stage stage) {
        this(stage, 23, 0);
    }

    public ScrollableRowLayout(Stage stage, int flags, int flags2) {
        super(stage, flags, flags2);
        axis = 1;
        ratio = Float.NEGATIVE_INFINITY;
        scratch = new Vector3();
        // Negative infinity until applyBounds computes a gap.
        gap = Float.NEGATIVE_INFINITY;
        setFlags(16);
        setGroupFlags(2, 128);
    }

    private void updateScroll() {
        float maxDist;
        if (speed == 0.0F) {
            maxDist = Float.NEGATIVE_INFINITY;
        } else {
            // Example: speed 200 and index 16 give 200 * 16 / 1000 = 3.2; a speed of zero turns
            // the limit off.
            maxDist = speed * index / 1000.0F;
        }
        Vector3 base;
        // A zero origin passes null, so nodes keep their translation on the other axes.
        if (scratch.isZero()) {
            base = null;
        } else {
            base = scratch;
        }
        overflowing = LayoutUtils.layoutChainAll(children, base, axis, ratio, gap, ScrollableRowLayout.this.offset, maxDist, getGroupFlags(3));
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox inputBounds, BoundingBox outputBounds) {
        outputBounds.copyFrom(inputBounds);
        if (axis == 0) {
            outputBounds.minY = 0.0f;
            outputBounds.maxY = RenderUtil.bestValue(children, 1);
        } else if (axis == 1) {
            outputBounds.minX = 0.0f;
            outputBounds.maxX = RenderUtil.bestValue(children, 0);
        }
        return outputBounds;
    }

    @Override
    protected void applyBounds(BoundingBox bounds) {
        EntityList list = children;
        if (list != null) {
            int total = list.size();
            if (total <= 0) {
                return;
            }
            Vector3 dest = scratch;
            dest.setZero();
            if (bounds != null) {
                int ax = axis;
                dest.setComponent(ax, bounds.getMin(ax));
            }
            float spc = spacing;
            // Float.MAX_VALUE splits the room left after the children between them; the other
            // value splits it into total + 1 parts with one before the first child. Example:
            // extent 100, children summing to 70 and 4 children give 30 / 3 = 10, or 30 / 5 = 6
            // with a lead of 6.
            if (spc == Float.MAX_VALUE || spc == 1.7014117E38f) {
                spc = 0.0f;
                if (bounds != null) {
                    float total2 = RenderUtil.sumValues(children, axis);
                    float room = bounds.getExtent(axis) - total2;
                    if (spacing == Float.MAX_VALUE) {
                        // One child with Float.MAX_VALUE gets no spacing; with the other value it
                        // is centred, as the room is halved.
                        if (total != 1) {
                            spc = room / (total - 1);
                        }
                    } else {
                        spc = room / (total == 1 ? 2.0f : total + 1);
                        int ax = axis;
                        float cur = dest.getComponent(ax);
                        dest.setComponent(ax, cur + spc);
                    }
                }
            }
            gap = spc;
            updateScroll();
        }
    }

    @Override
    public boolean hitTestChildren(BoundingBox bounds) {
        // With bit 1 of group 3 set and no visible children, the bounds grow to include the origin
        // and a hit is reported.
        if (hasGroupFlags(3, 1) && countVisible() == 0) {
            bounds.extendBy(0, 0, 0);
            return true;
        } else {
            return super.hitTestChildren(bounds);
        }
    }

    @Override
    public SceneNode removeChildAtOrdered(int slot, boolean compact) {
        SceneNode node = super.removeChildAtOrdered(slot, compact);
        markDirty();
        return node;
    }

    @Override
    public SceneNode insertChild(int index, SceneNode node) {
        SceneNode result = super.insertChild(index, node);
        markDirty();
        return result;
    }

    @Override
    protected void onStatusChanged(int value) {
        super.onStatusChanged(value);
        // Relayout is requested only while the move limit is still holding nodes back.
        if (speed > 0.0f && !overflowing) {
            markDirty();
        }
        index = value;
    }

    public void configure(int axis, float ratio, float spacing, Vector3 offset) {
        this.axis = axis;
        this.ratio = ratio;
        this.spacing = spacing;
        // Keeps its own copy of the offset.
        this.offset = Vector3.copyOf(offset);
        float current = this.spacing;
        // Fixed spacing sets group flag 128 and clears 4; either spread value sets 4 and clears
        // 128.
        if (current != Float.MAX_VALUE && current != 1.7014117E38f) {
            setGroupFlags(2, 128);
            clearGroupFlags(2, 4);
        } else {
            setGroupFlags(2, 4);
            clearGroupFlags(2, 128);
        }
    }

    public final void configureSimple(int axis, float spacing, int offset) {
        // Uses each child's own length and turns the packed offset into a vector.
        configure(axis, Float.NEGATIVE_INFINITY, spacing, AlignmentUtil.toVector(offset));
    }
}
