/*
 * Static helpers that pair listener notifications with Attachable callbacks. Retaining calls the
 * listener's onRetain and then onAttach; releasing calls onRelease and then onDetach. The replace
 * helpers release the old value before retaining the new one, and do nothing when both are the
 * same instance.
 */
package ui.ref;

import app.util.FilteredBuffer;
import storage.ObjectStore;

public abstract class RefUtil {

    private static final RefMarker marker = new RefMarker();
    private static final FilteredBuffer buffer = new FilteredBuffer();
    private static final ObjectStore store = new ObjectStore();

    public static void retain(RefListener listener, Object entity) {

        // The listener hears of the entity first; only Attachable entities get onAttach, and its
        // return value is ignored.
        listener.onRetain(entity);
        if (entity instanceof Attachable) {
            ((Attachable)entity).onAttach();
        }
    }

    public static void retainAll(RefListener listener, RefListener[] list, RefListener[] newList) {

        // newList must be at least as long as list; null slots are skipped and leave the matching
        // newList slot as it was, and each copied entry is retained with listener.
        for (int i = 0; i < list.length; i++) {
            RefListener current = list[i];
            if (current != null) {
                newList[i] = current;
                retain(listener, current);
            }
        }
    }

    public static void release(RefListener listener, Object entity) {

        listener.onRelease(entity);

        if (entity instanceof Attachable) {
            ((Attachable)entity).onDetach();
        }
    }

    public static Attachable replaceAttached(Attachable oldAttachable, Attachable attachable) {

        // Passing the same instance twice triggers no callbacks, so an attached object is not
        // detached and reattached; a null on either side is skipped.
        if (attachable != oldAttachable) {

            if (oldAttachable != null) {
                oldAttachable.onDetach();
            }

            if (attachable != null) {
                attachable.onAttach();
            }
        }

        return attachable;
    }

    // releases the old entity, retains the new one and returns the new one
    public static Object replaceItem(RefListener listener, Object entity, Object oldEntity) {

        // The same instance on both sides means no release and no retain at all.
        if (entity != oldEntity) {

            if (oldEntity != null) {
                release(listener, oldEntity);
            }

            if (entity != null) {
                retain(listener, entity);
            }
        }

        return entity;
    }
}
