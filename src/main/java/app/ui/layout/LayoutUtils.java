/*
 * Static helpers that place SceneNode children by writing each node's transform. layoutWrapped
 * flows nodes along one axis and wraps them into lines; measureGrid and arrangeGrid size and fill
 * a row-major grid; layoutChain sets nodes end to end along an axis, can limit how far each moves
 * per call, and then aligns the whole chain; fitInto and limitWidth scale a single node;
 * fadeChildren sets each child's alpha from its overlap with a node. Boxes and rectangles come
 * from pools and are released before each method returns.
 */
package app.ui.layout;

import app.collection.EntityList;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.graphics.AlignmentUtil;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.vecmath.Vector3;

public abstract class LayoutUtils {
    /**
     * Shared cursor written by both layoutWrapped and layoutChain.
     */
    private static final Vector3 scratch = new Vector3();

    /**
     * Walks the array until total non-null nodes are placed, so it must hold at least that many.
     * Each shaped node's min edge goes to the cursor; a node whose max would pass bounds' max on
     * the horizontal axis starts a new line. A node without a shape is put at the cursor without
     * moving it.
     */
    public static void layoutWrapped(EntityList list, BoundingBox bounds, int horizontal, float wrapGap, int vertical, float verticalGap) {
        int total = list.size();
        if (total <= 0) {
            return;
        }
        SceneNode[] nodes = (SceneNode[]) list.getItems();
        Vector3 dest = scratch;
        dest.setZero();

        int placed = 0;
        float lineEnd = 0.0f;
        // lineStart is where the current line begins on the vertical axis; lineEnd is the furthest
        // max reached on it.
        float lineStart = 0.0f;
        int slot = 0;
        // null slots are skipped and do not count towards the total
        while (placed < total) {
            SceneNode node = nodes[slot];
            if (node != null) {
                Transform transform = node.prepareMatrix();
                BoundingBox box = node.getShape();
                if (box == null) {
                    transform.setTranslationVec(dest);
                } else {
                    // Puts the box's min edge on the cursor: cursor 30 and box min -5 give a
                    // translation of 35.
                    float nextX = dest.getComponent(horizontal) - box.getMin(horizontal);
                    // Only the bounds max is checked, so a node wider than the bounds still wraps,
                    // even when it is the first: cursor 0, box 0..200 and bounds max 100 start it
                    // on a line verticalGap past zero.
                    if (box.getMax(horizontal) + nextX > bounds.getMax(horizontal)) {
                        nextX = -box.getMin(horizontal);
                        box.getMax(horizontal);
                        lineEnd += verticalGap;
                        lineStart = lineEnd;
                    }
                    // Puts the node's min edge on the current line's start.
                    float nextY = lineStart - box.getMin(vertical);
                    float maxY = box.getMax(vertical) + nextY;
                    if (maxY > lineEnd) {
                        lineEnd = maxY;
                    }
                    dest.setComponent(horizontal, nextX);
                    dest.setComponent(vertical, nextY);
                    transform.setTranslationVec(dest);
                    // The next node starts past this node's max plus wrapGap.
                    dest.setComponent(horizontal, nextX + box.getMax(horizontal) + wrapGap);
                }
                placed++;
            }
            slot++;
        }
    }

    /**
     * Places the columns times rows nodes from start in a row-major grid. measured is the grid's
     * overall extent; when it is null it is computed here from a pooled rectangle, and that pool
     * is cleared at the end.
     */
    public static void arrangeGrid(
            EntityList list,
            int start,
            BoundingBox bounds,
            int columns,
            int rows,
            Rectangle measured
    ) {
        SceneNode[] nodes;
        boolean owns;
        float stepX;
        float stepY;

        nodes = (SceneNode[]) list.getItems();
        if (measured == null) {
            measured = Rectangle.obtain();
            measureGrid(list, start, columns, rows, measured);
            owns = true;
        } else {
            owns = false;
        }

        // The slack is shared between the gaps so the first column starts at bounds min and the
        // last ends at bounds max: width 100, measured width 20 and 3 columns give stepX = 40, so
        // offsets 0, 40 and 80.
        stepX = bounds.extentX() - measured.getWidth();
        stepY = bounds.extentY() - measured.getHeight();
        if (columns > 1) {
            stepX /= (float) (columns - 1);
        }
        if (rows > 1) {
            stepY /= (float) (rows - 1);
        }

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                SceneNode node = null;
                int index = gridIndex(start, columns, x, y);
                // Indices past the array are skipped, and nodes without a shape are left where
                // they are.
                if (index < nodes.length) {
                    node = nodes[index];
                }
                if (node != null && node.getShape() != null) {
                    // Subtracting the measured min makes the grid's measured left and top edges
                    // land on bounds min.
                    node.prepareMatrix().setTranslation(
                            bounds.minX - measured.minX + x * stepX,
                            bounds.minY - measured.minY + y * stepY,
                            0.0f
                    );
                }
            }
        }

        if (owns) {
            Rectangle.clearPool();
        }
    }

    /**
     * Places count non-null nodes from start end to end along axis, advancing a placement past
     * each node's scaled length plus gap. Returns false when the minTranslation limit held back at
     * least one node. With outBounds, the placed boxes are gathered and the whole chain is shifted
     * afterwards as AlignmentUtil.align decides; a count of zero or less returns true and changes
     * nothing.
     */
    public static boolean layoutChain(
            EntityList list,
            int start,
            int count,
            Vector3 origin,
            int axis,
            float ratio,
            float gap,
            Vector3 outBounds,
            float minTranslation,
            int translateFlags
    ) {
        SceneNode[] nodes;
        Vector3 pos;
        boolean advancing;
        BoundingBox measure;

        advancing = true;
        if (count <= 0) {
            return true;
        }

        nodes = (SceneNode[]) list.getItems();
        pos = scratch;
        if (outBounds == null) {
            measure = null;
        } else {
            measure = BoundingBox.obtain();
            measure.setEmpty();
        }
        float placement;
        // Without an origin the chain starts at zero and each node keeps its own translation on
        // the other axes; with one, every node takes the origin's other components.
        if (origin == null) {
            pos.setZero();
            placement = 0.0f;
        } else {
            pos.copyFrom(origin);
            placement = origin.getComponent(axis);
        }

        int slot = start;
        int offset = 0;
        while (offset < count) {
            SceneNode node = nodes[slot];
            if (node != null) {
                Transform transform = node.prepareMatrix();
                BoundingBox box = node.getShape();
                if (box == null) {
                    transform.setTranslationVec(pos);
                } else if ((translateFlags & 1) == 0 || node.hasFlags(1024)) {
                    float scale = transform.getScaleAxis(axis);
                    float minAxis;
                    float maxAxis;
                    // Negative infinity means the box's own extent; any other ratio gives every
                    // node a fixed length of ratio, starting at minus box.fractionX(0.0f) times
                    // ratio.
                    if (ratio == Float.NEGATIVE_INFINITY) {
                        minAxis = box.getMin(axis);
                        maxAxis = box.getMax(axis);
                    } else {
                        minAxis = -box.fractionX(0.0f) * ratio;
                        maxAxis = ratio + minAxis;
                    }
                    // Puts the scaled min edge on the placement: placement 0, min -5 and scale 2
                    // give 10, and a max of 5 then moves the next placement to 10 + 10 + gap.
                    float place = placement - minAxis * scale;
                    if (minTranslation != Float.NEGATIVE_INFINITY) {
                        // Limits how far a node may move toward lower values in one call:
                        // translation 100, minTranslation 10 and a computed place of 50 give 90
                        // and report false.
                        float delta = transform.getTranslationAxis(axis) - minTranslation;
                        if (delta > place) {
                            place = delta;
                            advancing = false;
                        }
                    }
                    if (origin == null) {
                        transform.getTranslationVec(pos);
                    }
                    pos.setComponent(axis, place);
                    transform.setTranslationVec(pos);
                    placement = place + (maxAxis * scale + gap);
                    if (measure != null) {
                        measure.transformInto(box, transform);
                    }
                } else {
                    transform.setTranslationVec(pos);
                    // Without outBounds there is no measure to extend.
                    if (measure != null) {
                        measure.extendBy(pos.x, pos.y, pos.z);
                    }
                }
                offset++;
            }
            slot++;
        }

        // Moves the gathered box to start at zero, aligns it, then shifts every chained node by
        // the difference plus the origin.
        if (measure != null) {
            float dx = -measure.minX;
            float dy = -measure.minY;
            float dz = -measure.minZ;
            measure.translate(dx, dy, dz);
            BoundingBox dest = BoundingBox.obtain();
            // offset is reused as the count of nodes shifted.
            offset = 0;
            AlignmentUtil.align(measure, outBounds, 0, dest);
            if (origin != null) {
                dx = dx + origin.x;
                dy = dy + origin.y;
                dz = dz + origin.z;
            }
            float shiftX = dx + dest.minX;
            float shiftY = dy + dest.minY;
            float shiftZ = dz + dest.minZ;
            if (shiftX != 0.0f || shiftY != 0.0f || shiftZ != 0.0f) {
                while (offset < count) {
                    SceneNode node = nodes[start];
                    if (node != null) {
                        node.prepareMatrix().translate(1, shiftX, shiftY, shiftZ);
                        offset++;
                    }
                    start++;
                }
            }
            // Releases the two boxes obtained for measure and dest.
            BoundingBox.releasePooled(2);
        }

        return advancing;
    }

    /**
     * Chains the whole list from slot 0.
     */
    public static boolean layoutChainAll(EntityList list, Vector3 origin, int axis, float ratio, float gap, Vector3 outBounds, float minTranslation, int translateFlags) {
        int total = list.size();
        return layoutChain(list, 0, total, origin, axis, ratio, gap, outBounds, minTranslation, translateFlags);
    }

    /**
     * Only shrinks: width 200 with maxWidth 50 sets a uniform scale of 0.25, and a narrower or
     * shapeless node keeps its scale.
     */
    public static Transform limitWidth(SceneNode node, float maxWidth) {
        Transform transform = node.prepareMatrix();
        BoundingBox box = node.getShape();
        if (box != null) {
            float width = box.extentX();
            if (width > maxWidth) {
                transform.setUniformScale(maxWidth / width);
            }
        }
        return transform;
    }

    public static void fitToNode(SceneNode node, SceneNode envelope) {
        BoundingBox bounds = envelope.getShape();
        fitInto(node, bounds);
    }

    /**
     * Scales evenly by the smaller ratio, z staying 1, and centres the scaled box: envelope 100 by
     * 50 from 0 and box 20 by 20 from 0 give scale 2.5, dx = 50 - 25 = 25 and dy = 25 - 25 = 0.
     */
    public static void fitInto(SceneNode node, BoundingBox envelope) {
        BoundingBox box = node.getShape();
        Transform transform = node.prepareMatrix();
        float scaleX = envelope.extentX() / box.extentX();
        float scaleY = envelope.extentY() / box.extentY();
        float scale = Math.min(scaleX, scaleY);
        transform.setScale(scale, scale, 1.0f);

        float dx = envelope.getCenterX() - (scale * (box.minX + box.maxX) / 2.0f);
        float dy = envelope.getCenterY() - (scale * (box.minY + box.maxY) / 2.0f);
        transform.setTranslation(dx, dy, 0.0f);
    }

    /**
     * Builds the grid extent from its edge cells only: the first and last node of each row give X,
     * the top and bottom node of each column give Y. Every index from start through start +
     * columns * rows - 1 must hold a node, since getShape is called without checks.
     */
    public static void measureGrid(EntityList list, int start, int columns, int rows, Rectangle measured) {
        SceneNode[] nodes;
        BoundingBox first;
        BoundingBox last;
        float b;
        float b2;
        BoundingBox first2;
        BoundingBox last2;
        float b3;
        float b4;

        nodes = (SceneNode[]) list.getItems();
        measured.reset();
        for (int y = 0; y < rows; y++) {
            first = nodes[gridIndex(start, columns, 0, y)].getShape();
            last = nodes[gridIndex(start, columns, columns - 1, y)].getShape();
            if (first != null) {
                b = first.minX;
                if (b < measured.minX) {
                    measured.minX = b;
                }
            }
            if (last != null) {
                b2 = last.maxX;
                if (b2 > measured.maxX) {
                    measured.maxX = b2;
                }
            }
        }

        for (int x = 0; x < columns; x++) {
            first2 = nodes[gridIndex(start, columns, x, 0)].getShape();
            last2 = nodes[gridIndex(start, columns, x, rows - 1)].getShape();
            if (first2 != null) {
                b3 = first2.minY;
                if (b3 < measured.minY) {
                    measured.minY = b3;
                }
            }
            if (last2 != null) {
                b4 = last2.maxY;
                if (b4 > measured.maxY) {
                    measured.maxY = b4;
                }
            }

        }
    }

    /**
     * Row-major: start 8, 3 columns, x 1 and y 2 give 8 + 6 + 1 = 15.
     */
    private static int gridIndex(int start, int columns, int x, int y) {
        return (y * columns) + x + start;
    }

    /**
     * Sets each child's alpha to the share of its bounds, taken relative to node, that lies inside
     * node's shape, scaled to 0..255 and truncated. No overlap or zero area gives 0; a node
     * without a shape, or whose box is zero, leaves every alpha unchanged.
     */
    public static void fadeChildren(Container container, SceneNode node) {
        BoundingBox bounds = node.getShape();
        if (bounds == null || bounds.isZero()) {
            return;
        }

        int total = container.childCount();
        BoundingBox childBounds = BoundingBox.obtain();
        BoundingBox intersection = BoundingBox.obtain();
        for (int i = 0; i < total; i++) {
            SceneNode child = container.childAt(i);
            int alpha = 0;
            child.computeBounds(node, null, childBounds);
            intersection.copyFrom(bounds);
            if (intersection.intersectWith(childBounds)) {
                float childArea = childBounds.area();
                float area = intersection.area();
                if (area > 0.0f && childArea > 0.0f) {
                    // Example: overlap 50 of a child area of 200 gives 0.25 * 255 = 63.75, stored
                    // as 63.
                    alpha = (int) ((area / childArea) * 255.0f);
                }
            }
            child.setAlpha(alpha);
        }
        BoundingBox.releasePooled(2);
    }
}
