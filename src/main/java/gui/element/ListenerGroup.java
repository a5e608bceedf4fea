package gui.element;

import app.util.Bounds;
import app.collection.EntityList;
import common.IndexSource;
import group.IndexedGroup;

public class ListenerGroup extends IndexedGroup
{

    /**
     * -1 means no selection. This class never changes the value.
     */
    private int selectedIndex = -1;
    private EntityList listeners;
    private Bounds filter;
    /** The widget type (and its argument) the group is shown in; -1 leaves it to the caller. */
    private int typeId = -1;
    private int typeArg;

    public void addListener(TextureRegion listener)
    {
        // The list is created on the first add. getListenerCount needs at least one listener to
        // have been added first.
        if (listeners == null) {
            listeners = new EntityList(1, 4);
        }
        listeners.add(listener);
    }

    public void addListeners(TextureRegion[] listeners)  {
        for (int i = 0; i < listeners.length; i++) {
            addListener(listeners[i]);
        }
    }

    /**
     * With a filter, the index is mapped through it, and past the filter's size the visible count
     * is returned. Without a filter, the listener count is returned regardless of index.
     */
    public final int getVisibleIndex(int index) {
        IndexSource aabb = filter;
        int result;
        if (aabb != null) {
            if (index < aabb.size()) {
                result = filter.indexAt(index);
            } else {
                result = getVisibleCount();
            }
        } else {
            result = getListenerCount();
        }
        return result;
    }

    public final int getVisibleCount() {
        int count = getListenerCount();
        Bounds aabb = filter;
        // For example, 5 listeners with 2 excluded gives 3.
        return aabb == null ? count
                : (count - aabb.excludedCount());
    }

    public final int getListenerCount() {
        return listeners.size();
    }

    public final TextureRegion getListener(int index) {
        // An index past the end returns null. Negative indexes are not checked.
        if (index < listeners.size()) {
            return ((TextureRegion) listeners.get(index));
        } else {
            return null;
        }
    }
    public final int getSelectedIndex()  {
        return selectedIndex;
    }

    public final int getTypeId()  {
        return typeId;
    }

    public final int getTypeArg()  {
        return typeArg;
    }

    public final TextureRegion getFirstListener()
    {
        return getListener(0);
    }

    /** The group's image, once loaded. */
    public final Texture getTexture()
    {
        return (Texture) getImage(0);
    }

    /**
     * The number of the group's regions from index on: the parts a widget showing the group is
     * built from (1 a single image, 3 e.g. the left, middle and right of a button).
     */
    public final int getLength(int index)
    {
        return getListenerCount() - index;
    }

    /** The region the image is shown with. */
    public final TextureRegion getMetrics()
    {
        return getFirstListener();
    }

    public ListenerGroup(int[] imageIndices, String command, TextureRegion listener)
    {
        this(imageIndices, new String[] { command }, new TextureRegion[] { listener });
    }

    public ListenerGroup(int index, int imageIndex, String command, TextureRegion listener)
    {
        // The index and imageIndex form the two-element array that matches the 2 passed to the
        // superclass.
        this(new int[] { index, imageIndex }, new String[] { command }, new TextureRegion[] { listener });
    }

    public ListenerGroup(int imageIndices[], String commands[], TextureRegion listeners[])
    {
        super(imageIndices, 2, commands);
        // A null listener array is allowed and adds nothing.
        if (listeners != null) {
            addListeners(listeners);
        }
    }


}
