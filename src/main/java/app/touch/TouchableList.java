/*
 * Combines several Touchable members so they act as one: a change is allowed only if every member
 * allows it, and every member is told of a change that was made. Members are stored as plain
 * Objects and cast to Touchable only when read, so a member that is not a Touchable fails with
 * ClassCastException in get.
 */
package app.touch;

import app.collection.EntityList;

/**
 * Several touchables acting as one: a change is allowed only when every member allows it, and
 * every member hears of a change that was made.
 */
public class TouchableList implements Touchable {

    private final EntityList members;

    public TouchableList(int capacity, int growth) {
        members = new EntityList(capacity, growth);
    }

    public void add(Object touchable) {
        members.add(touchable);
    }

    public boolean contains(Object touchable) {
        return members.contains(touchable);
    }

    public void remove(Object touchable) {
        members.remove(touchable);
    }

    public int size() {
        return members.size();
    }

    public Touchable get(int index) {
        return (Touchable) members.get(index);
    }

    @Override
    public boolean canInteract(TouchEvent source, int oldState, int newState) {
        // Members are asked in the order they were added, and the first veto stops the loop, so
        // later members are not asked. An empty list allows every change.
        int n = members.size();
        for (int i = 0; i < n; i++) {
            if (!get(i).canInteract(source, oldState, newState)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTouch(TouchEvent source, int oldState, int newState) {
        // Every member is told, in the order added, with no way to stop partway.
        int n = members.size();
        for (int i = 0; i < n; i++) {
            get(i).onTouch(source, oldState, newState);
        }
    }
}
