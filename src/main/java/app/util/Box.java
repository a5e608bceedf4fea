/*
 * Holds one object reference; copy makes a new Box pointing at the same object.
 */
package app.util;

public class Box implements Copyable {

    public Object value;

    public Box() {
    }

    public Box(Box ref) {
        this.value = ref.value;
    }

    @Override
    public Object copy() {
        return new Box(this);
    }
}
