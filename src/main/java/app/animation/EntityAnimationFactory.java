/*
 * Supplies EntityAnimation objects; EntityAnimation.parseAnimations passes one instance to
 * XmlData.readList as its factory.
 */
package app.animation;

import app.util.Supplier;

class EntityAnimationFactory implements Supplier {

    @Override
    public Object get() {
        // Creates a new object on every call, so no two results share fields.
        return new EntityAnimation();
    }
}
