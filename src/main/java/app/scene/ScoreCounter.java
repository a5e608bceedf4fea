/*
 * Counts the nodes it holds and shows that count in a text label. Nodes added through addChild or
 * appendChild go into the icon node at slot 1 and raise the count; refreshBounds resets the count
 * to zero, and decrementCount lowers it. Child counts and lookups are forwarded to that icon node
 * as well. layoutChildren places an optional icon, label and badge at slots 0, 2 and 3, and always
 * puts a hidden element at slot 1.
 */
package app.scene;

import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.util.Box;
import gui.element.ListenerGroup;
import gui.element.TextElement;
import ui.scene.EventHandler;
import ui.scene.SceneController;

public class ScoreCounter extends SceneNode implements EventHandler {
    /**
     * Static and cleared before each use, so every instance writes its text into this same buffer.
     */
    private static final StringBuffer textBuffer = new StringBuffer(4);
    /**
     * Static and shared; 0, the int default, turns auto-hiding off.
     */
    private static int threshold;

    private int count;

    private void updateCounterText() {
        TextElement label = getCounterLabel();
        StringBuffer text = textBuffer;
        text.setLength(0);
        label.setTextBuffer(text.append(count));
        final int autoHideMode = threshold;
        // With a threshold of 3, a count of 3 or less hides the label and slot 2 if the label has
        // flag 1024. A count of 4 shows them and marks this node dirty if the label lacks that
        // flag.
        if (autoHideMode != 0) {
            if (count <= autoHideMode) {
                if (label.hasFlag(1024)) {
                    label.setVisible(false);
                    getChildAt(2).setVisible(false);
                }
            } else if (!label.hasFlag(1024)) {
                label.setVisible(true);
                getChildAt(2).setVisible(true);
                DirtyFlags.markDirty(this, 0, 524288);
            }
        }
    }

    private TextElement getCounterLabel() {
        return (TextElement)getChildAt(3);
    }

    protected SceneNode getCounterIcon() {
        return getChildAt(1);
    }

    protected void layoutChildren(SceneNode iconAnim,
            SceneNode label, TextElement badge,
            float textX_, float textY_) {
        SceneController sceneContext = (SceneController)getParent();
        // The parent must be a SceneController, since it creates the hidden element at slot 1.
        setLayer(4, true);
        setFlagsAt(2, 1408);

        if (iconAnim != null) {
            insertChild(0, iconAnim);
        }

        if (badge != null) {
            if (label != null) {
                label.prepareMatrix().translate(1, textX_, textY_, 0.0f);
                insertChild(2, label);
            }
            badge.prepareMatrix().translate(1, textX_, textY_, 0.0f);
            insertChild(3, badge);
        }
        // Slot 1 always gets the hidden element, and that element is the node that receives
        // counted children and answers childAt.
        insertChild(1, sceneContext.createHiddenElement());
    }

    public int decrementCount() {
        count--;
        // Without a label at slot 3 the count still changes, but no text is updated.
        if (getCounterLabel() != null) {
            updateCounterText();
        }
        return count;
    }

    @Override
    public void addChild(SceneNode node) {
        getCounterIcon().addChild(node);
        incrementCount();
    }

    @Override
    public void refreshBounds() {
        getCounterIcon().refreshBounds();
        // The count returns to zero whatever the icon node still holds after its own refresh.
        count = 0;
        if (getCounterLabel() != null) {
            updateCounterText();
        }
    }

    @Override
    public void onEvent(ListenerGroup group, Box params) {
        SceneController controller = (SceneController)getParent();
        if (group != null) {
            group.getListenerCount();
        }
        // Lays out with no icon, label or badge, so only the hidden element at slot 1 is inserted.
        layoutChildren(null, null, null, 0.0F, 0.0F);
    }

    @Override
    public void appendChild(SceneNode node) {
        getCounterIcon().appendChild(node);
        incrementCount();
    }

    @Override
    public int childCount() {
        return getCounterIcon().childCount();
    }

    @Override
    public SceneNode childAt(int index) {
        return getCounterIcon().childAt(index);
    }

    public ScoreCounter(HomeScene context, int attachType, int relationData) {
        super(context, attachType, relationData);
    }

    public void incrementCount() {
        count++;
        // The count changes even when there is no label to show it.
        if (getCounterLabel() != null) {
            updateCounterText();
        }
    }
}
